/*
 * Supplies a WheelView with the item count, text and text size for each index, all read from the
 * array passed in, which the adapter holds by reference rather than copying.
 */
package wheel;

import android.content.Context;

/**
 * Items of a WheelView taken from an array. The item at index current is drawn emphasised
 * (larger); every item's text is String.valueOf(item).
 */
public class ArrayWheelAdapter<T> {
    private static final float TEXT_SIZE_SP = 18f;
    private static final float CURRENT_TEXT_SIZE_SP = 24f;

    private final Context context;
    private final T[] items;
    /**
     * If current lies outside the array, no item is emphasised.
     */
    private final int current;

    public ArrayWheelAdapter(Context context, T[] items, int current) {
        this.context = context;
        this.items = items;
        this.current = current;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        // An index outside 0 to length-1 throws ArrayIndexOutOfBoundsException, and a null item
        // shows as "null".
        return String.valueOf(items[index]);
    }

    public boolean isEmphasised(int index) {
        return index == current;
    }

    /**
     * Text size in pixels of the item at index, scaled for the context's display.
     */
    public float getTextSize(int index) {
        float sp = isEmphasised(index) ? CURRENT_TEXT_SIZE_SP : TEXT_SIZE_SP;
        // scaledDensity includes the user's font scale; for example, 24 sp at a scaledDensity of 3
        // gives 72 px.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
