/*
 * Holds the process-wide application object and tracks whether any activity is in front. onCreate
 * stores itself in the static instance and returns early in any process other than the main one.
 * In the main process it turns off debug logging, starts DBFlow and Bugly crash reporting, and
 * registers lifecycle callbacks that flip the foreground flag. isMainProcess makes that
 * early-return decision by matching the running process name against the package name.
 */
package com.alvirex.miotclock.view;

import lifecycle.ActivityCallbacks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.tencent.bugly.crashreport.CrashReport;

import util.AppLog;

public class MyApplication extends Application {
    /**
     * Volatile, so the unlocked read in getInstance sees a fully published reference written by
     * another thread.
     */
    private static volatile MyApplication instance;

    /**
     * Package-private hook that the resumed callback calls after it sets the foreground flag.
     */
    static void notifyActivityResumed(Activity activity) {
        trackActivity(activity);
    }

    private static void trackActivity(Activity activity) {
    }
     /**
      * Normally returns the object stored by onCreate. The second null check inside the lock stops
      * two threads that both saw null from each assigning a value.
      */
     public static MyApplication getInstance(){
         if (instance == null) { //为null 进行创建，不为null 直接返回该实例
             synchronized (MyApplication.class) {  //加锁
                 if (instance == null) {
                     instance = new MyApplication();
                 }
             }
         }
        return instance;
    }

    /**
     * Starts true; onAppBackground clears it and a resumed activity sets it again.
     */
    private boolean foreground = true;
    public boolean isForeground() {
        return foreground;
    }
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance hands out this application, whose foreground flag the callbacks below set.
        instance = this;
        Log.e("","application onCreate");
        // onCreate runs once per process of the app, so returning here keeps database, crash
        // reporting and lifecycle callbacks in the main process only.
        if(!isMainProcess( this.getApplicationContext())) {
            Log.e("","child process appliction-- onCreate");
            return;
        }

        AppLog.setDebug(false);
        // DBFlow is set up here with the default configuration, once per main process.
        FlowManager.init(new FlowConfig.Builder(this.getApplicationContext()).build());
        // The final false argument turns Bugly's debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The flag stays true from startup until the first onAppBackground, and any later resume
        // sets it back to true.
        registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onAppBackground() {
                 setForeground(false);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppLog.d("", "onCreate-->" + activity.getLocalClassName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppLog.d("", "onDestroy-->" + activity.getLocalClassName());

            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppLog.d("", "onResume-->" + activity.getLocalClassName());
                setForeground(true);
                notifyActivityResumed(activity);

            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppLog.d("", "onStart-->" + activity.getLocalClassName());

            }
        });
    }

    @SuppressLint("NewApi")
    public static final boolean isMainProcess(Context context) {
        String pkgName = context.getPackageName();//获取包名

        int pid = android.os.Process.myPid();//获取pid
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        // Scans the running processes for the one whose pid matches this process; if none matches,
        // processName stays null.
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {//根据pid获取进程名
                processName = appProcess.processName;
                break;//找到当前进程，返回进程名
            }
        }

        Log.e("tag -pid=" + pid, "packageName:" + pkgName + ", processName:" + processName);

        // Calling equals on pkgName means a null processName yields false. A main process named
        // "pkg" matches package "pkg", while a process named "pkg:push" does not.
        return pkgName.equals(processName);

    }
}
