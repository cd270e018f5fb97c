/*
 * Gives its subclasses shared setup in onCreate, lifecycle hooks that report to analytics and pass
 * login results on, and helpers for Snackbar messages, plain-text sharing and hiding the keyboard.
 * A subclass that overrides onCreate, onResume, onPause or onActivityResult must call super, or
 * these steps are skipped.
 */
package com.calvivio.imc.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvivio.imc.Gang;
import com.calvivio.imc.Utils.LoginHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

/**
 * Activity的基类
 */
public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected Gang application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the static Gang field during onCreate, so code that runs before onCreate sees
        // application as null.
        application = Gang.instence;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below; each resume reported to analytics is closed by a
        // pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ登录的结果经由这里交给LoginHelper
        LoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 工具栏的返回：回到清单里声明的上级界面，没有上级时关闭本界面
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (!super.onSupportNavigateUp()) {
            finish();
        }
        // Returns true either way, because the press is handled even when this screen is simply
        // closed.
        return true;
    }

    private View getMessageView() {
        // Messages attach to the window's content view, so they work without any particular
        // layout.
        return findViewById(android.R.id.content);
    }

    public void showMessage(String message) {
        Snackbar.make(getMessageView(), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * error stays on screen for the long Snackbar duration, while showMessage uses the short one.
     */
    public void showError(String error, String action, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(getMessageView(), error, Snackbar.LENGTH_LONG);
        // 标题和监听都给出时才加上按钮
        if (action != null && listener != null) {
            snackbar.setAction(action, listener);
        }
        snackbar.show();
    }

    /**
     * 用系统的分享选择器分享标题、内容、链接和图片地址
     */
    public void share(String title, String text, String url, UMImage image) {
        StringBuilder content = new StringBuilder();
        // Empty parts are skipped, and a newline goes only between parts. For example, text "hi",
        // url "u" and no image give "hi\nu"; text "hi" alone gives "hi".
        for (String part : new String[]{text, url, image == null ? null : image.toUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (content.length() > 0) {
                    content.append('\n');
                }
                content.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The title is sent both as subject and as title, so receiving apps that read either one
        // get it.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        startActivity(Intent.createChooser(intent, title));
    }

    public void hideSoftKeyboard(EditText editText) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is missing, nothing happens.
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
