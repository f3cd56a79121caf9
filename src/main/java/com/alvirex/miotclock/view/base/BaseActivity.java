/*
 * Common base for the app's activities: it turns on a translucent status bar, routes touches
 * outside the focused view to onOutsideTouch, and pins the font scale to the default. getResources
 * resets any non-default font scale each time it is read. onConfigurationChanged reads it again
 * whenever a new configuration carries another scale, so text and dimensions stay at their
 * designed sizes whatever the system font setting is.
 */
package com.alvirex.miotclock.view.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.alvirex.miotclock.R;

import java.util.List;

import util.TouchUtil;

public abstract class BaseActivity extends FragmentActivity {

    protected Context context = this;

    /**
     * Compares the class name of the top activity of the most recent running task with the given
     * class; for example it gives true when cls is the activity currently in front.
     */
    public static boolean isTopActivity(Class cls, Context context) {
        String className = cls.getName();
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> infos = manager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = infos.get(0);
        return info.topActivity.getClassName().equals(className);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }



    /**
     * 外部触摸处理
     */
    protected void onOutsideTouch() {
    }


    /**
     * Sizes the view with id ll_action_statusbar to the title bar height plus the status bar
     * height, and pads its top by the status bar height plus 7 px so its content sits below the
     * translucent status bar. A missing dimension resource is only logged.
     */
    protected void adjustStatusBarLayout() {
        try {
            LinearLayout ll_action = findViewById(R.id.ll_action_statusbar);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.title_bar_height)
                            + (int) getResources().getDimension(R.dimen.status_bar_h));
            ll_action.setLayoutParams(params);
            ll_action.setPadding(0, (int) getResources().getDimension(R.dimen.status_bar_h) + 7, 0, 7);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showMessageDialog(int title,int message){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getString(message));
        builder.setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press that starts a gesture is checked, so a swipe outside triggers
        // onOutsideTouch once, and the event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //判断是否是空白区域
            if (TouchUtil.isTouchOutside(ev, getCurrentFocus(), this)) {
                this.onOutsideTouch();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A default Configuration has fontScale 1, so updating with it undoes a system scale such
        // as 1.3 before the resources are returned.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }
}
