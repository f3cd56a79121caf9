/*
 * Hosts ClockRootFragment, tagged with its simple class name, and reads nothing from its intent.
 */
package com.alvirex.miotclock.view.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.alvirex.miotclock.view.base.AppActivity;
import com.alvirex.miotclock.view.base.BaseFragment;
import com.alvirex.miotclock.view.fragment.ClockRootFragment;

public class ClockActivity extends AppActivity {
    @Override
    protected BaseFragment createDefaultFragment() {
        return ClockRootFragment.newInstance(ClockRootFragment.class.getSimpleName());
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * Adds no key handling of its own; every key goes to the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
