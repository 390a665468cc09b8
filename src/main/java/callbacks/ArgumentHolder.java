package callbacks;

// Takes one value: the write batch a swipe-screen operation fills, or the snapshot a load hands on
public interface ArgumentHolder {
    void accept(Object value);
}
