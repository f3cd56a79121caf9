/*
 * Base for activities that host a single stack of BaseFragment pages in one container. onCreate
 * inflates the layout from getContentViewId and passes the launch intent to handleIntent. It then
 * adds the subclass's default fragment only when the fragment manager holds none, so a recreated
 * activity keeps its restored fragments. Each addFragment replaces the container content and
 * pushes a back-stack entry named by the fragment's simple class name. onKeyDown finishes the
 * activity when Back is pressed with one entry left.
 */
package com.alvirex.miotclock.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.alvirex.miotclock.R;

import java.util.ArrayList;
import java.util.List;

import util.AppLog;

public abstract class AppActivity extends BaseActivity {
    protected int getContentViewId() {
        AppLog.d("AppActivity", "getContentViewId");
        return R.layout.activity_base;
    }
    protected int getFragmentContentId() {
        AppLog.d("AppActivity", "getFragmentContentId");
        return R.id.fragment_container;
    }

    /**
     * Hook for subclasses to read launch extras. It runs before the default fragment is created,
     * so createDefaultFragment can use whatever it stored.
     */
    protected void handleIntent(Intent intent) { }

    protected abstract BaseFragment createDefaultFragment();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        try {
            AppLog.d("AppActivity", "onCreate");
            if (getIntent() != null) { handleIntent(getIntent()); }
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (null == fragments) {
                fragments = new ArrayList<>();
            }
            if (fragments.isEmpty()) {
                BaseFragment fragment = createDefaultFragment();
                if (fragment != null) {
                    AppLog.d("AppActivity", "添加Fragment");
                    addFragment(fragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFragment(BaseFragment fragment){
        if(fragment!=null){
            getSupportFragmentManager().beginTransaction()
                    .replace(getFragmentContentId(), fragment, fragment.getClass().getSimpleName())
                    //将此次事务添加到回退堆栈，这样在按下回退键时会将最上层 Fragment退出而不是销毁整个 Activity
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(KeyEvent.KEYCODE_BACK == keyCode){

            // With only the first page on the stack, popping it would leave the container empty,
            // so the activity is closed instead.
            if(getSupportFragmentManager().getBackStackEntryCount() == 1){
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

}
