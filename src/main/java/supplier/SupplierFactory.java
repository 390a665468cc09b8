package supplier;

// Makes a new object for a pool that is empty
public interface SupplierFactory {
    Object get();
}
