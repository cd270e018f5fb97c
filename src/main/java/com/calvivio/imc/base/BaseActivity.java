package com.calvivio.imc.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Base of the forum screens that are not tabs. A screen names itself by putting "PAGE_ID" into the
 * Bundle it hands to onCreate; the name becomes the window title.
 */
public class BaseActivity extends Activity {
    protected String mPageId;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            mPageId = savedInstanceState.getString("PAGE_ID");
        }
        if (null != mPageId) {
            setTitle(mPageId);
        }
    }

    public void showAlertDialog(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Shows msg in one progress dialog per screen until cancelProgressDialog.
     */
    public void popupProgressDialog(String msg) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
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
