package app.recyclerview.callbacks;

public interface PairConsumer<T> {
    /**
     * Both values share the type T, unlike a two-type BiConsumer.
     */
    void accept(T oldValue, T newValue);
}
