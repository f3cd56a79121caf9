/*
 * Alarm list screen for the connected clock, showing a copy of the current device model's alarms
 * in a RecyclerView. The list refreshes on initView, on onStart, when the fragment is shown again,
 * and on each alarm-list callback from ClockBleManager. It registers for those callbacks in
 * initView and unregisters in onDestroy. Tapping an alarm or an add control opens
 * AlarmSettingActivity with an AlarmModel extra, and adding is allowed only while fewer than four
 * alarms exist. On destroy, every alarm in the current copy is written to DeviceStore.
 */
package com.alvirex.miotclock.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AlarmAdapter;

import app.clock.ble.ClockBleManager;
import app.recyclerview.callbacks.PairConsumer;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.activity.AlarmSettingActivity;
import com.alvirex.miotclock.view.base.BaseFragment;

import util.AppLog;
import store.DeviceStore;

import java.util.ArrayList;
import java.util.List;

public class AlarmList2K03Fragment extends BaseFragment implements View.OnClickListener, PairConsumer<List<AlarmModel>> {

    private RecyclerView recyclerView;
    /**
     * Holds a shallow copy of the device's list rather than the device's own list;
     * refreshAlarmList replaces it with a fresh clone each time.
     */
    private ArrayList<AlarmModel> alarmList = new ArrayList<>(3);
    private AlarmAdapter adapter;
    private String tag = AlarmList2K03Fragment.class.getSimpleName();
    private RelativeLayout emptyTipsLayout;
    private LinearLayout addLayout;
    private LinearLayout addTipsLayout;

    /**
     * Leaves the list and views unchanged when no device model is current. Otherwise it picks
     * visibility by count: 0 alarms shows the empty tips and hides the add row, 1 to 3 show the
     * add row, and 4 or more hide both, matching the limit in onClick.
     */
    private void refreshAlarmList() {
        DeviceModel model = ClockBleManager.getInstance().getCurrentModel();
        if (model == null) {
            return;
        }
        this.alarmList = (ArrayList) model.alarmList.clone();
        if (this.alarmList.size() == 0) {
            this.emptyTipsLayout.setVisibility(View.VISIBLE);
            this.addLayout.setVisibility(View.INVISIBLE);
        } else {

            if (this.alarmList.size() < 4) {
                this.emptyTipsLayout.setVisibility(View.GONE);
                this.addLayout.setVisibility(View.VISIBLE);
            } else {
                emptyTipsLayout.setVisibility(View.GONE);
                this.addLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Null during initView, because the first refresh there happens before the adapter exists;
        // the adapter is then built from the refreshed list.
        if (this.adapter != null) {
            this.adapter.setAlarms(this.alarmList);
        }
    }

    /**
     * The tag travels in the arguments so initView can read it back after the fragment is
     * recreated.
     */
    public static AlarmList2K03Fragment newInstance(String tag) {
        AlarmList2K03Fragment fragment = new AlarmList2K03Fragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d(this.tag, "onResume " + this.tag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_alarm_list;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.d(this.tag, "onStart " + this.tag);
        refreshAlarmList();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.tag = (String) getArguments().getSerializable("tag");
        }
        AppLog.d(this.tag, "initView " + this.tag);
        adjustStatusBarLayout(view);
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        view.findViewById(R.id.tv_back).setOnClickListener(this);

        addLayout = (LinearLayout) view.findViewById(R.id.ll_add);
        addLayout.setOnClickListener(this);

        this.emptyTipsLayout = (RelativeLayout) view.findViewById(R.id.rl_addtips);
        this.addTipsLayout = (LinearLayout) view.findViewById(R.id.ll_addtips);
        addTipsLayout.setOnClickListener(this);

        this.recyclerView = view.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        this.recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        this.recyclerView.addItemDecoration(divider);
        refreshAlarmList();
        this.adapter = new AlarmAdapter(this.context, this.alarmList);
        // Positions at or past the current list size are ignored. The tapped item, not the list
        // entry, is what goes to the settings screen.
        this.adapter.setListener((holder, aView, position, item) -> {
            if (position >= AlarmList2K03Fragment.this.alarmList.size()) {
                return;
            }

            AppLog.d("", "onItemClick:" + AlarmList2K03Fragment.this.alarmList
                    .get(position).toString());
            Intent alarmSetting = new Intent(AlarmList2K03Fragment.this.context, AlarmSettingActivity.class);
            alarmSetting.putExtra("alarmModel", (AlarmModel) item);
            AlarmList2K03Fragment.this.startActivity(alarmSetting);
        });
        this.recyclerView.setAdapter(this.adapter);
        ClockBleManager.getInstance().setAlarmListListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.d(this.tag, "onStop " + this.tag);
    }

    void onInvisible() {
        AppLog.e(this.tag, "onInvisible");
    }

    /**
     * Both arguments are ignored and the list is reread from the current device model, so any
     * change reported by ClockBleManager gives a full refresh.
     */
    @Override
    public void accept(List<AlarmModel> oldAlarms, List<AlarmModel> newAlarms) {

        AppLog.d("onModelChanged", "");
        refreshAlarmList();
    }

    void onVisible() {
        AppLog.e(this.tag, "onVisible");
        refreshAlarmList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_addtips:
            case R.id.ll_add:
                // With 4 alarms no new one is started, so index runs from 1 to 4; for example,
                // with 2 alarms the new alarm gets index 3. Code -1 marks the alarm passed to the
                // settings screen as new.
                if (this.alarmList.size() < 4) {
                    AlarmModel alarmModel = new AlarmModel();
                    alarmModel.code = -1;
                    alarmModel.index = this.alarmList.size() + 1;
                    // The 08:00 defaults are set only in 24-hour mode; otherwise, or with no current
                    // device, AlarmModel keeps its own times.
                    if (ClockBleManager.getInstance().getCurrentModel() != null
                            && ClockBleManager.getInstance().getCurrentModel().is24HourMode)
                    {
                        alarmModel.alarmTime1 = "08:00";
                        alarmModel.alarmTime2 = "08:00";
                    }
                    Intent alarmSetting = new Intent(this.context, AlarmSettingActivity.class);
                    alarmSetting.putExtra("alarmModel", alarmModel);
                    startActivity(alarmSetting);
                    return;
                }
                return;

            case R.id.ll_back:
            case R.id.tv_back:
                // Back controls close the whole host activity rather than popping a fragment.
                getBaseActivity().finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.d(this.tag, "onDestroy " + this.tag);
        // Each alarm of the last copied list is written to DeviceStore before the ClockBleManager
        // listener is cleared, so later callbacks no longer reach this fragment.
        for (AlarmModel alarm : this.alarmList) {
            DeviceStore.getInstance().storeAlarm(alarm);
        }
        ClockBleManager.getInstance().setAlarmListListener(null);
    }

    /**
     * Called when a hide or show transaction changes this fragment, such as a tab switch in
     * ClockRootFragment; becoming visible refreshes the list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }
}
