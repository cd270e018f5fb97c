/*
 * Post-publishing screen: the forum grid is filled from the forum list that Network.loadFromList
 * stores in IMC, and a tap on a grid cell selects the forum. publish checks the forum, the title
 * and content, and the login in that order. A user id of 0 opens LoginActivity, and a RESULT_OK
 * from it runs publish again. A successful publish opens the new post by id in PostActivity and
 * closes this screen.
 */
package com.calvivio.imc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivio.imc.R;
import com.calvivio.imc.adapter.FroumsGridViewAdapter;
import com.calvivio.imc.base.BaseActivity;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.base.Network;
import com.calvivio.imc.bean.FroumInfo;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.bean.PublishPost;

/**
 * 发帖: choose a forum from the grid (Network.loadFromList), a type, a title and the content.
 * Publishing needs a logged-in user (login opens first while the id is 0); the new post opens in
 * PostActivity.
 */
public class PublishPostActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, Network.OnNetworkReturn {

    private IMC mAppinfo;
    private Network mNetwork;
    private FroumsGridViewAdapter mAdapter;
    private TextView tv_froum;
    private Spinner sp_type;
    private EditText edt_title, edt_content;
    /** 选中的板块 */
    private FroumInfo mFroum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On a first launch the system passes null, so a bundle is made here, and super.onCreate
        // always receives PAGE_ID.
        if (null == savedInstanceState) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putString("PAGE_ID", getString(R.string.publish_post));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);
        mAppinfo = IMC.getInstance();

        tv_froum = (TextView) findViewById(R.id.tv_froum);
        sp_type = (Spinner) findViewById(R.id.sp_type);
        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_content = (EditText) findViewById(R.id.edt_content);
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);

        GridView gv_froums = (GridView) findViewById(R.id.gv_froums);
        mAdapter = new FroumsGridViewAdapter(this);
        gv_froums.setAdapter(mAdapter);
        gv_froums.setOnItemClickListener(this);

        mNetwork = new Network(this);
        popupProgressDialog("正在加载板块，请稍候...");
        // The cached list may answer first; the server's list replaces it.
        mNetwork.loadFromList(new Network.OnNetworkReturn() {
            @Override
            public void onReturn(boolean success, String hit) {
                cancelProgressDialog();
                if (success) {
                    // The adapter is given the list IMC holds, not data passed through the
                    // callback.
                    mAdapter.show(mAppinfo.getmFroumList());
                } else {
                    // A failure with no hint text falls back to a generic retry message.
                    Toast.makeText(PublishPostActivity.this, hit == null ? "未知错误,请重试!" : hit, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header rows, so the click position indexes the adapter directly.
        mFroum = (FroumInfo) mAdapter.getItem(position);
        tv_froum.setText(getString(R.string.choose_froum) + "：" + mFroum.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_publish:
                publish();
                break;
        }
    }

    private void publish() {
        String title = edt_title.getText().toString().trim();
        String content = edt_content.getText().toString().trim();
        // The forum is checked first, so an empty form with no forum only asks for a forum.
        if (null == mFroum) {
            Toast.makeText(this, "请选择板块！", Toast.LENGTH_SHORT).show();
        } else if (title.isEmpty() || content.isEmpty()) {
            Toast.makeText(this, "标题和内容不能为空！", Toast.LENGTH_SHORT).show();
        } else if (0 == mAppinfo.getmUser().getId()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(LoginActivity.CALL_FOR_LOGIN, true);
            startActivityForResult(intent, LoginActivity.CALL_FOR_LOGIN_CODE);
        } else {
            PublishPost post = new PublishPost();
            post.setUserId(mAppinfo.getmUser().getId());
            post.setForumId(mFroum.getId());
            post.setForumName(mFroum.getName());
            // Type ids count from 1 in the order of the talk_types array.
            post.setTalkTypeId(sp_type.getSelectedItemPosition() + 1);
            post.setTalkTypeName((String) sp_type.getSelectedItem());
            post.setTalkTitle(title);
            post.setContent(content);
            popupProgressDialog("正在发布，请稍候...");
            // The answer comes to this activity's onReturn, not to the anonymous listener used for
            // loading forums.
            mNetwork.publishPost(this, post);
        }
    }

    /**
     * Back from the login: a logged-in user publishes at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The only request this screen starts is the login. RESULT_OK runs publish again, which
        // repeats every check with the now logged-in user.
        if (Activity.RESULT_OK == resultCode) {
            publish();
        } else {
            Toast.makeText(this, "未登录,不能发帖!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success the hint is the new post's id.
     */
    @Override
    public void onReturn(boolean success, String hit) {
        cancelProgressDialog();
        if (success) {
            Post post = new Post();
            // On success the hint text is parsed as the post id. Only the id is set on the Post
            // that PostActivity receives.
            post.setId(Integer.parseInt(hit));
            Intent intent = new Intent(this, PostActivity.class);
            intent.putExtra("POST", post);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "发帖失败：" + hit, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        // The progress dialog is dismissed whenever the screen pauses, including while the login
        // screen is in front.
        cancelProgressDialog();
        super.onPause();
    }
}
