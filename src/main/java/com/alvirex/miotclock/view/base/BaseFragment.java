/*
 * Base for the app's fragments: subclasses give a layout id and an initView step, and onCreateView
 * inflates the layout and hands it to initView. onAttach keeps the host both as a BaseActivity and
 * as a Context for subclasses. Below Android N, the hidden flag is written in onSaveInstanceState
 * and reapplied in onCreate with a hide or show transaction. A fragment restored on those versions
 * therefore keeps the visibility it had.
 */
package com.alvirex.miotclock.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvirex.miotclock.R;

import util.AppLog;

public abstract class BaseFragment extends Fragment {


    protected BaseActivity activity;
    protected Context context;

    protected BaseActivity getBaseActivity() {
        return activity;
    }

    protected abstract int getLayoutId();
    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * Same sizing as BaseActivity.adjustStatusBarLayout, but the bar is looked up inside this
     * fragment's own view.
     */
    protected void adjustStatusBarLayout(View view) {
        try {
            LinearLayout ll_action = view.findViewById(R.id.ll_action_statusbar);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.title_bar_height)
                            + (int) getResources().getDimension(R.dimen.status_bar_h));
            ll_action.setLayoutParams(params);
            ll_action.setPadding(0, (int) getResources().getDimension(R.dimen.status_bar_h) + 7, 0, 7);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (BaseActivity)activity;
        this.context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity)context;
        this.context = context;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d("BaseFragment", "onCreate");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            if(savedInstanceState != null)
            {
                boolean wasHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                if (wasHidden)
                {
                    ft.hide(this);
                }
                else
                {
                    ft.show(this);
                }
                ft.commit();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        AppLog.d("BaseFragment", "onCreateView");
        View view = inflater.inflate(getLayoutId(),container,false);
        // Errors in initView are logged and the inflated view is still returned, so a partly
        // initialised screen shows instead of the fragment failing.
        try {
            initView(view,savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 保存Fragment状态的
     **/
        final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.d("BaseFragment", "onSaveInstanceState");
        //保存当前Fragment的状态
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            // isHidden is true after a hide transaction, for example for the non-selected tabs of
            // ClockRootFragment, and onCreate reads this key back.
            outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
        }
    }
}
