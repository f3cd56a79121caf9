/*
 * Draws a stepped progress bar from one bitmap resource, using a shifted copy of it composited
 * over the track so that thumbOffset sets how much of the bar appears filled. Each touch maps its
 * x coordinate to a step index, snaps the offset to that step, and looks the index up in the list
 * given to setLevelList to get the reported level. setLevelList sets maxLevel and the step width;
 * until it runs, touches move the offset by the default ten steps but report no level.
 */
package com.alvirex.miotclock.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvirex.miotclock.R;

import java.util.ArrayList;

/**
 * 自定义SeekBar
 */
public class SeekBarView extends View {
    private int viewHeight;  // SeekBar的高度
    private int viewWidth;
    private OnSeekBarChangeListener changeListener;
    private ArrayList<Integer> levelList;// 存放阶梯值的集合
    private int maxLevel = 10;   // SeekBar阶梯值
    private int currentLevel = 0; // SeekBar当前的阶梯值
    private float levelWidth; //每个Level之间的间距
    private Bitmap trackBitmap;  // 底部参照图片
    private Bitmap thumbBitmap;
    private float thumbOffset;
    public SeekBarView(Context context) {
        super(context);
        init();
    }


    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Builds a fresh track-sized bitmap on every draw. The thumb image is shifted left by its own
     * width and then right by thumbOffset, so an offset of 0 leaves it fully outside and an offset
     * equal to its width covers the track. DST_ATOP then keeps the track's alpha, showing the
     * thumb's colour where the two overlap and the track's colour elsewhere.
     */
    private Bitmap buildProgressBitmap() {
        Paint paint = new Paint();
        Bitmap b = Bitmap.createBitmap(trackBitmap.getWidth(), trackBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        paint.setXfermode(xfermode);
        Canvas mCanvas = new Canvas(b);
        Matrix m = new Matrix();
        m.postTranslate(-thumbBitmap.getWidth() + thumbOffset, 0);
        mCanvas.drawBitmap(thumbBitmap,m,null);
        mCanvas.drawBitmap(trackBitmap, 0, 0, paint);
        return b;
    }

    // 初始化自定义View的基础元素
    private void init() {
        // 初始化相关对象
        trackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jindutiao);//原图
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jindutiao);//副本图
        // The division is on ints, so a 205-pixel image with ten steps gives 20, not 20.5.
        levelWidth = thumbBitmap.getWidth() / maxLevel;// 默认
    }


    /**
     * 获取到当前SeekBar阶梯值
     */
    public int getCurrentLevel() {
        return currentLevel;
    }


    /**
     * 获取到SeekBar的刻度Item值的List集合，对应着阶梯值
     */
    public ArrayList<Integer> getLevelList() {
        return levelList;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(buildProgressBitmap(), new Matrix(), new Paint());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the track bitmap's size.
        viewHeight = trackBitmap.getHeight();
        viewWidth = trackBitmap.getWidth();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // With levelWidth 20, x = 75 gives level 3 and offset 60; any offset below one step snaps
        // to 0.
        int level = (int) (x / levelWidth);
        thumbOffset = level * levelWidth;
        if (thumbOffset < levelWidth) {
            thumbOffset = 0;
        } else if (thumbOffset>thumbBitmap.getWidth()){
            thumbOffset = thumbBitmap.getWidth();
        }
        if (levelList != null) {
            // The index is clamped apart from the offset, so levelList.get always gets 0 to
            // maxLevel, which is the list's last index once setLevelList has run.
            if(level<0){
                level=0;
            }else if(level>maxLevel){
                level=maxLevel;
            }
            currentLevel = levelList.get(level);
            changeListener.onLevelChanging(this, currentLevel);
        }
        // onLevelChanging fires on every touch event once a list is set; onLevelSelected fires on
        // release with the last level computed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            changeListener.onLevelSelected(this, currentLevel);
        }
        postInvalidate();
        return true;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
        if (levelList != null) {
            // The offset is the value's list index times the step width; a value not in the list
            // gives index -1, which abs turns into one step.
            thumbOffset = Math.abs(levelList.indexOf(currentLevel)*levelWidth);
        }
        invalidate();
    }


    /**
     * 设置SeekBar的阶梯值List
     */
    public void setLevelList(ArrayList<Integer> levelList) {
        this.levelList = levelList;
        // maxLevel becomes the last list index, so eleven values give ten steps, and float
        // division keeps fractional step widths.
        maxLevel = levelList.size() - 1;
        levelWidth = (float)thumbBitmap.getWidth() / maxLevel;
    }


    /**
     * 设置SeekBar改变监听事件
     *
     * @param changeListener SeekBar改变的监听器
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }


    /**
     * 声明SeekBar监听接口
     */
    public interface OnSeekBarChangeListener {
        public void onLevelChanging(SeekBarView seekBar, int level);

        public void onLevelSelected(SeekBarView seekBar, int level);
    }
}
