/*
 * Root screen for a connected clock with three tabs: 0 clock, 1 temperature, 2 alarms. On first
 * creation it adds the three tab fragments to the activity's fragment manager under their simple
 * class names. After recreation it finds them again by those names and shows the saved tab. A tab
 * tap updates the tab styles, shows that tab's fragment and tells ClockBleManager which device
 * page to show, while a Timer repeats the page for the current tab every three seconds. A
 * connection failure event closes the activity, and onDestroy stops the timer, unregisters and
 * disconnects.
 */
package com.alvirex.miotclock.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.clock.ble.ClockBleManager;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.view.MyApplication;
import com.alvirex.miotclock.view.base.BaseFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;
import java.util.TimerTask;

import util.AppLog;

public class ClockRootFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

    private Button clockTabButton;
    private Button tempTabButton;
    private Button alarmTabButton;
    private TextView clockTabText;
    private TextView tempTabText;
    private TextView alarmTabText;
    protected ClockTabFragment clockTabFragment;
    protected TempTabFragment tempTabFragment;
    protected AlarmList2K03Fragment alarmTabFragment;
    /**
     * Tab index that is saved in onSaveInstanceState and read back after recreation.
     */
    private int tabIndex;
    /**
     * Declared volatile because the polling TimerTask reads it on the Timer's own thread while
     * taps set it on the main thread.
     */
    private volatile int currentTab;
    private String tag = ClockRootFragment.class.getSimpleName();
    private Timer pollTimer;

    /**
     * True when ClockBleManager reports no operation in progress; polling sends nothing while it
     * is busy.
     */
    private boolean isIdle() {
        return !ClockBleManager.getInstance().isBusy();
    }

    public static ClockRootFragment newInstance(String tag) {
        ClockRootFragment fragment = new ClockRootFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * cancel discards the scheduled task, and clearing the field makes a second call do nothing.
     */
    private void stopPolling() {
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d("", "onResume " + this.tag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(ClockRootFragment.class.getSimpleName(), "onSaveInstanceState");

        // Saved below Android N only. From N on the key is absent, so getInt in initView returns 0
        // and the clock tab is shown after recreation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            outState.putInt("fragment_index", this.tabIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clock_root;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.d("", "onStart " + this.tag);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        try {
            if (getArguments() != null) {
                this.tag = (String) getArguments().getSerializable("tag");
            }
            view.findViewById(R.id.rl_tab_clock).setOnClickListener(this);
            view.findViewById(R.id.rl_tab_temp).setOnClickListener(this);
            view.findViewById(R.id.rl_tab_alarm).setOnClickListener(this);
            this.clockTabButton = (Button) view.findViewById(R.id.btn_tab_clock);
            this.tempTabButton = (Button) view.findViewById(R.id.btn_tab_temp);
            this.alarmTabButton = (Button) view.findViewById(R.id.btn_tab_alarm);
            this.clockTabText = (TextView) view.findViewById(R.id.tv_tab_clock);
            this.tempTabText = (TextView) view.findViewById(R.id.tv_tab_temp);
            this.alarmTabText = (TextView) view.findViewById(R.id.tv_tab_alarm);
            // A restored instance finds the tab fragments that the activity's fragment manager
            // recreated, looked up by the same simple-name tags used when adding them.
            if (savedInstanceState != null) {
                this.clockTabFragment = (ClockTabFragment) getBaseActivity().getSupportFragmentManager()
                        .findFragmentByTag(ClockTabFragment.class.getSimpleName());
                this.tempTabFragment = (TempTabFragment) getBaseActivity().getSupportFragmentManager()
                        .findFragmentByTag(TempTabFragment.class.getSimpleName());
                this.alarmTabFragment = (AlarmList2K03Fragment) getBaseActivity().getSupportFragmentManager()
                        .findFragmentByTag(AlarmList2K03Fragment.class.getSimpleName());
                this.tabIndex = savedInstanceState.getInt("fragment_index");
                switchFragment(this.tabIndex);
            } else {
                this.clockTabFragment = ClockTabFragment.newInstance(ClockTabFragment.class.getSimpleName());
                this.tempTabFragment = TempTabFragment.newInstance(TempTabFragment.class.getSimpleName());
                this.alarmTabFragment = AlarmList2K03Fragment.newInstance(
                        AlarmList2K03Fragment.class.getSimpleName());
                // All three tabs are added to the activity's fragment manager in one transaction.
                // The temp and alarm fragments are passed to hide(), leaving clock as the starting
                // tab.
                getBaseActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_tab_container, this.clockTabFragment,
                                ClockTabFragment.class.getSimpleName())
                        .add(R.id.fragment_tab_container, this.tempTabFragment,
                                TempTabFragment.class.getSimpleName())
                        .add(R.id.fragment_tab_container, this.alarmTabFragment,
                                AlarmList2K03Fragment.class.getSimpleName())
                        .hide(this.tempTabFragment)
                        .hide(this.alarmTabFragment)
                        .commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Polling and the listener are started outside the try block, so they begin even if the
        // tab setup throws.
        startPolling();
        ClockBleManager.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.d("", "onStop " + this.tag);
    }

    /**
     * currentTab is set first so the next poll repeats the new tab; then styles and fragment
     * visibility change, and then the device is told. For example, tapping the alarm tab sets
     * currentTab to 2 and sends setPageTab(0, null).
     */
    protected void selectTab(int tab) {
        this.currentTab = tab;
        updateTabStyle(tab);
        switchFragment(tab);
        // the alarm tab uses the clock page of the device
        if (tab == 2) {
            ClockBleManager.getInstance().setPageTab(0, null);
        } else {
            ClockBleManager.getInstance().setPageTab(tab, null);
        }
    }

    protected void updateTabStyle(int currentTab) {
        // Any index other than 1 or 2 gets the clock style, matching the fallback in
        // switchFragment.
        if (currentTab != 1 && currentTab != 2) {
            this.clockTabButton.setBackgroundResource(R.drawable.clock_xuanzhong);
            this.tempTabButton.setBackgroundResource(R.drawable.temp_weixuan);
            this.alarmTabButton.setBackgroundResource(R.drawable.alarm_weixuan);
            this.clockTabText.setTextColor(getBaseActivity().getResources().getColor(R.color.text_color));
            this.tempTabText.setTextColor(
                    getBaseActivity().getResources().getColor(R.color.text_gray_color));
            this.alarmTabText.setTextColor(
                    getBaseActivity().getResources().getColor(R.color.text_gray_color));
        } else if (currentTab == 1) {
            this.clockTabButton.setBackgroundResource(R.drawable.clock_weixuan);
            this.tempTabButton.setBackgroundResource(R.drawable.temp_xuanzhong);
            this.alarmTabButton.setBackgroundResource(R.drawable.alarm_weixuan);
            this.clockTabText.setTextColor(
                    getBaseActivity().getResources().getColor(R.color.text_gray_color));
            this.tempTabText.setTextColor(getBaseActivity().getResources().getColor(R.color.text_color));
            this.alarmTabText.setTextColor(
                    getBaseActivity().getResources().getColor(R.color.text_gray_color));
        } else if (currentTab == 2) {
            this.clockTabButton.setBackgroundResource(R.drawable.clock_weixuan);
            this.tempTabButton.setBackgroundResource(R.drawable.temp_weixuan);
            this.alarmTabButton.setBackgroundResource(R.drawable.alarm_xuanzhong);
            this.clockTabText.setTextColor(
                    getBaseActivity().getResources().getColor(R.color.text_gray_color));
            this.tempTabText.setTextColor(
                    getBaseActivity().getResources().getColor(R.color.text_gray_color));
            this.alarmTabText.setTextColor(getBaseActivity().getResources().getColor(R.color.text_color));
        }
    }

    protected void switchFragment(int tabIndex) {
        this.currentTab = tabIndex;
        // The fragment of the chosen tab goes to show() and the other two to hide(). Unknown indexes
        // fall back to the tab 0 layout.
        if (tabIndex == 0) {
            // Each transaction touches all three tab fragments, so exactly one of them is visible
            // after it commits.
            getBaseActivity().getSupportFragmentManager().beginTransaction().show(this.clockTabFragment).hide(this.tempTabFragment).hide(
                    this.alarmTabFragment).commit();
        } else if (tabIndex == 1) {
            getBaseActivity().getSupportFragmentManager().beginTransaction().hide(this.clockTabFragment).show(this.tempTabFragment).hide(
                    this.alarmTabFragment).commit();
        } else if (tabIndex == 2) {
            getBaseActivity().getSupportFragmentManager().beginTransaction().hide(this.clockTabFragment).hide(
                    this.tempTabFragment).show(this.alarmTabFragment).commit();
        } else {
            getBaseActivity().getSupportFragmentManager().beginTransaction().show(this.clockTabFragment).hide(this.tempTabFragment).hide(
                    this.alarmTabFragment).commit();
        }
    }

    /**
     * Runs first after 3000 ms and then every 3000 ms on the Timer's background thread. Each run
     * is skipped while ClockBleManager is paused or busy, or while the app is not in the
     * foreground. Otherwise it sends setAutoPageTab for the current tab, with tab 2 mapped to page
     * 0 as in selectTab.
     */
    protected void startPolling() {
        this.pollTimer = new Timer();
        this.pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ClockBleManager.getInstance().isPaused() || !ClockRootFragment.this.isIdle()
                        || !MyApplication.getInstance().isForeground())
                    return;
                if (ClockRootFragment.this.currentTab == 2) {
                    ClockBleManager.getInstance().setAutoPageTab(0, null);
                } else {
                    ClockBleManager.getInstance().setAutoPageTab(ClockRootFragment.this.currentTab, null);
                }
            }
        }, 3000L, 3000L);
    }

    @Override
    public void onClick(View v) {
        int tab;
        // Maps the three tab areas to indexes 0, 1 and 2; clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.rl_tab_alarm:
                tab = 2;
                break;
            case R.id.rl_tab_clock:
                tab = 0;
                break;
            case R.id.rl_tab_temp:
                tab = 1;
                break;
            default:
                return;
        }
        selectTab(tab);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The event's new value must be an Integer, or this cast throws. Only code 2201, logged as
        // CODE_CONN_DEV_FAILED, is acted on: the device is deselected, the link closed and the
        // activity finished, while other codes are ignored.
        int code = (int) evt.getNewValue();
        if (code == 2201) {
            AppLog.d(this.tag, "CODE_CONN_DEV_FAILED");
            ClockBleManager.getInstance().selectDevice(null);
            ClockBleManager.getInstance().disconnect();
            AppLog.d(this.tag, "propertyChange:disconnect");
            getBaseActivity().finish();
        }
    }

    /**
     * The timer is cancelled first so it stops issuing page commands before the link is closed,
     * and the listener is removed so this fragment no longer receives connection events. Leaving
     * this screen always disconnects the device.
     */
    @Override
    public void onDestroy() {
        AppLog.d("", "onDestroy " + this.tag);
        stopPolling();
        ClockBleManager.getInstance().removePropertyChangeListener(this);
        ClockBleManager.getInstance().disconnect();
        AppLog.d(this.tag, "onDestroy:disconnect");
        super.onDestroy();
    }
}
