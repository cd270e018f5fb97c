package com.calvivio.imc.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * Base of the tabs of MainActivity: a title (the pager's page title), the tab's index and a
 * progress dialog.
 */
public class BaseFragment extends Fragment {
    private String mTitle;
    private int mIndex;
    private ProgressDialog mProgressDialog;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * Shows msg in one progress dialog per tab until cancelProgressDialog; nothing while the tab
     * is not attached.
     */
    public void popupProgressDialog(String msg) {
        if (null == getActivity()) {
            return;
        }
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void cancelProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
