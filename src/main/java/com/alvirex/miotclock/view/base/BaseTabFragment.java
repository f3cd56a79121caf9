/*
 * Fragment that acts as its own page stack: it inflates the activity_base layout and, through its
 * child fragment manager, places the subclass's default fragment in fragment_container when no
 * child exists yet. addFragment replaces the container content and pushes a back-stack entry named
 * by the fragment's simple class name, mirroring AppActivity inside a fragment.
 */
package com.alvirex.miotclock.view.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvirex.miotclock.R;

import java.util.ArrayList;
import java.util.List;

import util.AppLog;

public abstract class BaseTabFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null == fragments) {
            fragments = new ArrayList<>();
        }
        // Children restored with the parent are kept, and the default is added only on a first
        // creation.
        if (fragments.isEmpty()) {
            BaseFragment fragment = createDefaultFragment();
            if (fragment != null) {
                AppLog.d("BaseTabFragment", "添加Fragment");
                addFragment(fragment);
            }
        }
    }

    protected abstract BaseFragment createDefaultFragment();

    protected int getFragmentContentId() {
        return R.id.fragment_container;
    }

    public void addFragment(BaseFragment fragment) {
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(getFragmentContentId(), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }
    }
}
