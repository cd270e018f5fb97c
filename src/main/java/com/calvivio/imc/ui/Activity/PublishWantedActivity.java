/*
 * Wanted publish screen: readFields builds a Wanted from the game id, description and needed
 * count. publish adds the cover address and sends it with the gang id, and the base class handles
 * the answer.
 */
package com.calvivio.imc.UI.Activity;

import android.os.Bundle;
import android.widget.EditText;

import com.calvivio.imc.Bean.Wanted;
import com.calvivio.imc.R;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.umeng.analytics.MobclickAgent;

/**
 * 发布悬赏：游戏ID、描述、人数，可选封面
 */
public class PublishWantedActivity extends BasePublishActivity {
    private EditText gameId;
    private EditText describe;
    private EditText count;
    private Wanted wanted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_wanted);
        initView(R.string.publish_wanted_title);
        gameId = (EditText) findViewById(R.id.gameId);
        describe = (EditText) findViewById(R.id.describe);
        count = (EditText) findViewById(R.id.count);
    }

    @Override
    protected boolean readFields() {
        // All three fields must be non-empty after trimming, or the base class shows
        // error_empty_field.
        if (getText(gameId).isEmpty() || getText(describe).isEmpty() || getText(count).isEmpty()) {
            return false;
        }
        // A fresh bean on each submit, so a retry sends the fields as they are now.
        wanted = new Wanted();
        wanted.setGameId(getText(gameId));
        wanted.setDescribe(getText(describe));
        wanted.setNeedCount(Integer.parseInt(getText(count)));
        return true;
    }

    @Override
    protected void publish(long gangId, String cover) {
        MobclickAgent.onEvent(this, "publishWanted");
        // cover is null when no picture was picked.
        wanted.setCover(cover);
        NetDataEngine.publishWanted(gangId, wanted, this);
    }
}
