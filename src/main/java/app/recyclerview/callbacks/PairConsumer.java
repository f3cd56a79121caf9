package app.recyclerview.callbacks;

public interface PairConsumer<L> {
    /**
     * Both values share the type L, unlike a two-type BiConsumer.
     */
    void accept(L left, L right);
}
