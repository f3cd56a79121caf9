/*
 * Draws a vertical picker from an ArrayWheelAdapter and changes its item by touch. Each move adds
 * its distance to scrollOffset. Every full row height crossed steps currentItem through
 * setCurrentItem, which tells the changing listeners. On release the wheel snaps by half a row.
 * Scrolling listeners get a started call when a drag first moves and a finished call when it ends.
 * onDraw asks the adapter for the text, size and emphasis of each row, so adapter changes show on
 * the next redraw.
 */
package com.alvirex.miotclock.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelChangedListener;
import wheel.OnWheelScrollListener;

/**
 * Vertical number wheel: draws the adapter's items one row each, with the current item in the
 * middle. Dragging by one row height moves to the next or previous item; on release the wheel
 * snaps to the nearest item. A cyclic wheel wraps around at both ends, otherwise it stops there.
 */
public class WheelView extends View {
    /**
     * The current row plus two above and two below; onMeasure asks for five row heights.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Converted to pixels once in init; at density 2.0 a row is 80 px.
     */
    private static final float ITEM_HEIGHT_DP = 40f;

    private ArrayWheelAdapter<?> adapter;
    private boolean cyclic;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemHeight;
    // how far the rows are dragged down (negative: up) from their rest position, in pixels
    private float scrollOffset;
    /**
     * Y of the previous touch event, so each move adds only the distance since the last one.
     */
    private float lastY;
    /**
     * True from a drag's first move until release; a tap with no move sends no scrolling
     * callbacks.
     */
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        // Truncated to whole pixels: 40 × 2.625 = 105 px.
        itemHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * The current item is kept, so a listener may swap the adapter while the wheel is dragged.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to index and tells the changing listeners when the item changes. An index outside
     * the items wraps on a cyclic wheel and is ignored otherwise. The wheel has no scroll
     * animation, so animated moves at once as well.
     */
    public void setCurrentItem(int index, boolean animated) {
        // With no adapter or no items there is nothing to move to, and currentItem is left as it
        // is.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Java's % keeps the sign of the dividend, so count is added and the result reduced
            // again: with 10 items, -1 gives ((-1 % 10) + 10) % 10 = 9 and 12 gives 2.
            index = ((index % count) + count) % count;
        }
        // The same item causes no redraw and no listener call, so listeners see only real changes.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Listeners run after currentItem is set, so getCurrentItem inside onChanged returns the
        // new index.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; the height of five rows is capped by an AT_MOST spec
        // and replaced by an EXACTLY one.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // The current item sits on the view's middle line, moved by the drag.
        float centerY = getHeight() / 2f + scrollOffset;
        // one row more on each side, so rows slide in while dragging
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                // Wraps in the same way as setCurrentItem, so item 0 of a cyclic wheel has the
                // last item above it.
                index = ((index % count) + count) % count;
            }
            paint.setTextSize(adapter.getTextSize(index));
            paint.setColor(adapter.isEmphasised(index) ? Color.BLACK : Color.GRAY);
            // ascent is negative, so subtracting half of descent + ascent lowers the baseline
            // until the text is centred on the row's middle line.
            float baseline = centerY + i * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter the touch is not consumed, and the parent gets it.
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Consuming the down event is what makes the view receive the move and up events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // dragging down by a row shows the previous item, dragging up the next one
                while (Math.abs(scrollOffset) >= itemHeight) {
                    // Offset 85 with row height 80: step -1 moves to the previous item and the
                    // offset becomes 85 - 80 = 5, so the rows stay where the finger put them.
                    int step = scrollOffset > 0 ? -1 : 1;
                    if (!stepItem(step)) {
                        // At the end of a non-cyclic wheel the drag is discarded, so the rows
                        // cannot slide past the first or last item.
                        scrollOffset = 0;
                        break;
                    }
                    scrollOffset += step * itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // snap to the nearest item
                if (scrollOffset > itemHeight / 2f) {
                    stepItem(-1);
                } else if (scrollOffset < -itemHeight / 2f) {
                    stepItem(1);
                }
                // With row height 80, an offset of 50 is more than 40 and steps back one item,
                // while an offset of 30 just springs back.
                scrollOffset = 0;
                invalidate();
                // Only a drag that moved sends finished, which pairs it with the started call.
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves one item by step; false when a non-cyclic wheel is already at that end.
     */
    private boolean stepItem(int step) {
        int target = currentItem + step;
        // On a cyclic wheel, targets such as -1 are passed on and wrapped by setCurrentItem.
        if (!cyclic && (target < 0 || target >= adapter.getItemsCount())) {
            return false;
        }
        // Goes through setCurrentItem, so the changing listeners hear of every step of a drag.
        setCurrentItem(target, false);
        return true;
    }
}
