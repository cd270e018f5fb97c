/*
 * Shared base for the fragments below. On resume and pause it reports a page start and a page end
 * to MobclickAgent under mTitle, or under the class name when mTitle is unset. It shows Snackbars
 * on rootView, which a subclass must set in onCreateView before any message can appear.
 */
package com.calvivio.imc.UI.Fragment;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment的基类
 */
public class BaseFragment extends Fragment {
    protected View rootView;
    public String mTitle;//标题,只用于友盟统计的界面标题

    @Override
    public void onStart() {
        super.onStart();
        if (mTitle == null) {
            Log.e("ERROR", "mTitle not init in" + getClass().getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mTitle != null ? mTitle : getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mTitle != null ? mTitle : getClass().getName());
    }

    public void showMessage(String message) {
        if (rootView != null) {
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void showError(String error, String action, View.OnClickListener listener) {
        if (rootView != null) {
            Snackbar snackbar = Snackbar.make(rootView, error, Snackbar.LENGTH_LONG);
            // The action button is added only when both a label and a listener are given;
            // otherwise the bar shows just the text.
            if (action != null && listener != null) {
                snackbar.setAction(action, listener);
            }
            snackbar.show();
        }
    }
}
