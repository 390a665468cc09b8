package factories;

// Makes a new collection for a pool that is empty
public interface CollectionFactory {
    Object createCollection();
}
