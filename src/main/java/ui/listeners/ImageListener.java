package ui.listeners;

/** Loads the Carousel's images (set by ProfileActivity; CarouselPagerAdapter reads it back). */
public interface ImageListener {
}
