package com.alvirex.miotclock.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvirex.miotclock.R;

/**
 * 颜色轮 颜色板
 */
public class ColorsPicker extends View {

    /**
     * sweep gradient colors 
     */
    private int[] gradientColors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};
    private float dotDrawX;
    private float dotDrawY;
    private double dotX;
    private double dotY;
    private int innerRadius;
    private Paint ringPaint;
    private Paint dotPaint;
    private OnColorChangedListener onColorChangedListener;
    private boolean needsPositionUpdate = true;
    private int radius;
    private int dotRadius;
    private int orbitRadius;
    // current angle
    private float hueOffset = 0f;
    // start angle of the sweep gradient
    private double startAngle;
    private boolean pressed = false;
    // draw the pick dot or not
    private boolean pickerDotVisible = true;
    // avoid too frequently update
    private long lastUpdateTime;

    private Bitmap biggerBitmap;
    private Bitmap smallBitmap;
    private Bitmap colorBitmap;

    public ColorsPicker(Context context) {
        this(context, null);
    }

    public ColorsPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorsPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attribute indices map 0 to the pressed dot, 2 to the normal dot and 1 to the wheel.
        // The wheel and normal-dot drawables must be present, because init() reads their widths.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorsPicker);
        biggerBitmap = drawableToBitmap(array.getDrawable(R.styleable.ColorsPicker_bitmap_bigger));
        smallBitmap = drawableToBitmap(array.getDrawable(R.styleable.ColorsPicker_bitmap_small));
        colorBitmap = drawableToBitmap(array.getDrawable(R.styleable.ColorsPicker_bitmap_color));
        array.recycle();
        init();
    }

    /**
     * Moves from a toward b by fraction t. For example, lerp(0, 255, 0.5f) gives 0 + round(127.5)
     * = 128.
     */
    private int lerp(int a, int b, float t) {
        return a + Math.round(t * (b - a));
    }

    /**
     * convert the drawable to bitmap
     *
     * @param drawable the drawable of the color dot.
     * @return the ready draw bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive
        // width and height.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Opaque drawables need no alpha channel and get the 2-byte RGB_565 format; the rest keep
        // transparency with ARGB_8888.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private void init() {
        // The dot's centre runs on orbitRadius so its bitmap stays inside the wheel. For example,
        // a 300 px wheel with a 40 px dot gives radius 150, dotRadius 20 and orbitRadius 130.
        radius = colorBitmap.getWidth() / 2;
        dotRadius = smallBitmap.getWidth() / 2;
        orbitRadius = radius - dotRadius;
        // the inner edge of the ring lies at two thirds of the radius
        innerRadius = radius * 2 / 3;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With y growing downward, -PI/2 points straight up, so offset 0 sits at the top of the
        // wheel.
        startAngle = -Math.PI / 2;
    }

    private void dispatchColor(int[] colors, float offset, boolean isClick, float angle) {
        // Offsets outside the open range (0, 1) report the red at both ends of the gradient and
        // skip interpolation. This also keeps colors[i + 1] in bounds below.
        if (offset <= 0) {
            if (this.onColorChangedListener != null) {
                this.onColorChangedListener.onColorChanged(255, 255, 0, 0, isClick, angle);
            }
            return;
        } else if (offset >= 1) {
            if (this.onColorChangedListener != null) {
                this.onColorChangedListener.onColorChanged(255, 255, 0, 0, isClick, angle);
            }
            return;
        }

        int i;
        // step = 1 / (ringSize - 1)
        i = (int) (offset * (colors.length - 1));
        offset = offset * (colors.length - 1) - i;

        int a = lerp(Color.alpha(colors[i]), Color.alpha(colors[i + 1]), offset);
        int r = lerp(Color.red(colors[i]), Color.red(colors[i + 1]), offset);
        int g = lerp(Color.green(colors[i]), Color.green(colors[i + 1]), offset);
        int b = lerp(Color.blue(colors[i]), Color.blue(colors[i + 1]), offset);
        if (this.onColorChangedListener != null) {
            this.onColorChangedListener.onColorChanged(a, r, g, b, isClick, angle);
        }
    }

    /**
     * Pi appears on both sides and cancels, so this is a squared-distance test. Both bounds are
     * strict and the exact centre is excluded. With radius 150 and inner radius 100, (120, 0) is
     * inside and (90, 0) is not.
     */
    private boolean isInsideRing(double x, double y, float outerR, float innerR) {
        double r = (x * x + y * y) * Math.PI;
        if ((r < outerR * Math.PI * outerR) && (r > innerR * Math.PI * innerR)) {
            return !(x == 0 && y == 0);
        }
        return false;
    }

    private boolean isPickerDotVisible() {
        return pickerDotVisible;
    }

    /**
     * Only the direction of (dX, dY) counts. It is snapped to one of six 60-degree sector centres,
     * and the dot is placed on the orbit there. For example, 40 degrees snaps to 30, which with
     * orbit 130 puts the dot centre at about (112.6, 65).
     */
    private void updateDotPosition(double dX, double dY) {
        double angle = Math.atan2(dY, dX) * 180d / Math.PI;
        if ((angle > -120.1d) && (angle < -60.1d)) {
            angle = -90;
        } else if ((angle >= -60.1d) && (angle < 0.1d)) {
            angle = -30;
        } else if ((angle > 0) && (angle < 60.1d)) {
            angle = 30;
        } else if ((angle > 60) && (angle < 120.1d)) {
            angle = 90;
        } else if ((angle > 120) && (angle < 180.1d)) {
            angle = 150;
        } else if ((angle > -180d) && (angle < 120d)) {
            angle = -150;
        }

        double rad = angle * Math.PI / 180d;
        double mDotX = Math.cos(rad) * orbitRadius;
        double mDotY = Math.sin(rad) * orbitRadius;

        // The bitmap is drawn from its top-left corner, so shifting by dotRadius centres it on the
        // orbit point.
        dotDrawX = (float) (mDotX - dotRadius);
        dotDrawY = (float) (mDotY - dotRadius);

    }

    /**
     * The offset is in degrees. Its length is irrelevant because updateDotPosition only uses the
     * angle.
     */
    private void setXY(float offset) {
        // fake xy, the point in special position
        this.dotY = (float) (this.orbitRadius * Math.sin(Math.toRadians(offset)));
        this.dotX = (float) (this.orbitRadius * Math.cos(Math.toRadians(offset)));
    }

    public void setColor(int red, int green, int blue) {
        needsPositionUpdate = true;
        float[] hsv = new float[3];
        Color.colorToHSV(Color.rgb(red, green, blue), hsv);
        // The hue is turned 90 degrees back so that hue 0 lands at the top, where the sweep
        // starts. For example, pure blue has hue 240, which becomes 150 degrees.
        this.hueOffset = hsv[0] - 90;
        this.invalidate();
    }

    /**
     * method from {@link View#onDraw(Canvas)}
     *
     * @param canvas the canvas for drawing
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // center the cxt for radius-ed draw
        canvas.translate(radius, radius);

        // draw the wheel bitmap from the correct position
        canvas.drawBitmap(colorBitmap, -radius, -radius, ringPaint);

        // return early if not enable
        if (!this.isEnabled()) {
            return;
        }

        // for a special position dot, we only need update once
        if (this.needsPositionUpdate) {
            this.needsPositionUpdate = false;
            setXY(hueOffset);
        }
        // This runs on every draw, so a touch only has to set dotX/dotY and invalidate.
        updateDotPosition(this.dotX, this.dotY);

        if (!isPickerDotVisible()) {
            return;
        }

        // The dot's draw position was computed with the current dotRadius, which touch down and
        // touch up switch to match this bitmap.
        canvas.drawBitmap(pressed ? biggerBitmap : smallBitmap, this.dotDrawX, this.dotDrawY, dotPaint);
    }

    /**
     * method from {@link View#onMeasure(int, int)}
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int chosenWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            int preferredWidth = getPaddingLeft() + getPaddingRight() + colorBitmap.getWidth();
            if (widthMode == MeasureSpec.AT_MOST) {
                chosenWidth = Math.min(preferredWidth, chosenWidth);
            } else {
                chosenWidth = preferredWidth;
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int chosenHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int preferredHeight = getPaddingTop() + getPaddingBottom() + colorBitmap.getHeight();
            if (heightMode == MeasureSpec.AT_MOST) {
                chosenHeight = Math.min(preferredHeight, chosenHeight);
            } else {
                chosenHeight = preferredHeight;
            }
        }

        // The view is forced square so the round wheel fits whichever side is smaller.
        int chosenDimension = Math.min(chosenWidth, chosenHeight);

        setMeasuredDimension(chosenDimension, chosenDimension);
    }

    /**
     * method from {@link View#onTouchEvent(MotionEvent)}
     *
     * @param event The motion event.
     * @return best match
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // These are coordinates relative to the wheel centre at (radius, radius), matching the
        // translate in onDraw.
        double dX = event.getX() - this.radius;
        double dY = event.getY() - this.radius;

        boolean isInRing = this.isInsideRing(dX, dY, this.radius, this.innerRadius);
        // the original angle of the track
        double angle = Math.atan2(dY, dX);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInRing) {
                    this.dotX = dX;
                    this.dotY = dY;
                    this.pressed = true;
                    // While pressed, the bigger dot is used and the orbit shrinks so it still fits
                    // inside the wheel.
                    this.dotRadius = biggerBitmap.getWidth() / 2;
                    this.orbitRadius = radius - dotRadius;
                    this.lastUpdateTime = System.currentTimeMillis();
                    this.setPickerDotVisible(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isInRing) {
                    break;
                }

                long now = System.currentTimeMillis();
                // Moves are throttled to at most one every 40 ms, about 25 per second.
                if (now < this.lastUpdateTime + 40) {
                    break;
                }

                dotX = dX;
                dotY = dY;
                this.lastUpdateTime = System.currentTimeMillis();
                // avoid array index overflow
                float lineOffset = (float) (angle - startAngle);
                // Atan2 returns -PI..PI, so lineOffset spans -PI/2..3PI/2. For example, straight
                // right gives PI/2, so offset is 0.25. Up-left gives -PI/4, which is -0.125 and
                // wraps to 0.875.
                float offset = (float) (lineOffset / (2.0 * Math.PI));
                if (offset < 0) {
                    offset += 1.0f;
                }

                this.invalidate();
                this.dispatchColor(gradientColors, offset, false, lineOffset);

                break;

            case MotionEvent.ACTION_UP:
                this.pressed = false;
                // On release the normal dot and its orbit are restored, wherever the finger is.
                this.dotRadius = smallBitmap.getWidth() / 2;
                this.orbitRadius = radius - dotRadius;

                if (!isInRing) {
                    break;
                }

                this.dotX = dX;
                this.dotY = dY;

                // Inside the ring the listener gets isClick true.

                lineOffset = (float) (angle - startAngle);
                offset = (float) (lineOffset / (2.0 * Math.PI));
                if (offset < 0) {
                    offset += 1.0f;
                }

                this.dispatchColor(gradientColors, offset, true, lineOffset);

                this.invalidate();

                break;
        }

        // Every action is consumed while enabled, so the view keeps receiving the moves and the
        // release of a gesture.
        return true;
    }

    /**
     * update the drawable of the pressed dot
     *
     * @param drawable the drawable to be as big dot
     */
    public void setBitmap_bigger(Drawable drawable) {
        this.biggerBitmap = drawableToBitmap(drawable);
        this.invalidate();
    }

    public void setBitmap_color(Drawable drawable) {
        this.colorBitmap = drawableToBitmap(drawable);
        this.invalidate();
    }

    public void setBitmap_small(Drawable drawable) {
        this.smallBitmap = drawableToBitmap(drawable);
        this.invalidate();
    }

    /**
     * set color chang listener
     *
     * @param listener the listener
     */
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    /**
     * set picker dot visibility
     *
     * @param visible visiblility
     */
    public void setPickerDotVisible(boolean visible) {
        // Hiding the dot only skips drawing it; its position is still updated in onDraw.
        this.pickerDotVisible = visible;
        this.invalidate();
    }

    /**
     * interface for the color changed listener
     */
    public interface OnColorChangedListener {
        /**
         * call when the color is changed
         *
         * @param a the alpha component
         * @param r the red component
         * @param g the green component
         * @param b the blue component
         */
        void onColorChanged(int a, int r, int g, int b, boolean isClick, float angle);
    }
}
