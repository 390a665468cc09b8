package ui.listeners;

/** Told when a Carousel image is tapped (CarouselImageClickListener reads it back). */
public interface ImageClickListener {
}
