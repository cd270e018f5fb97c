/*
 * Equipage publish screen: readFields turns the name, description, needed count and chosen
 * exchange radio into an Equipage. publish then adds the cover address and sends it with the gang
 * id, and the answer reaches the base class's onSuccess or onFaile.
 */
package com.calvivio.imc.UI.Activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.calvivio.imc.Bean.Equipage;
import com.calvivio.imc.Bean.TypeExchange;
import com.calvivio.imc.R;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.umeng.analytics.MobclickAgent;

/**
 * 发布装备：名称、描述、数量、交易方式，可选封面
 */
public class PublishEquipageActivity extends BasePublishActivity {
    private EditText name;
    private EditText describe;
    private EditText count;
    private RadioGroup exchangeType;
    private Equipage equipage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_equipage);
        // Called after setContentView, which initView needs to find the toolbar, cover and publish
        // views.
        initView(R.string.publish_equipage_title);
        name = (EditText) findViewById(R.id.name);
        describe = (EditText) findViewById(R.id.describe);
        count = (EditText) findViewById(R.id.count);
        exchangeType = (RadioGroup) findViewById(R.id.exchangeType);
    }

    @Override
    protected boolean readFields() {
        // Any of the three fields left empty after trimming fails the check, and no bean is built.
        if (getText(name).isEmpty() || getText(describe).isEmpty() || getText(count).isEmpty()) {
            return false;
        }
        // A new bean on each submit means a retry carries the fields as they are now.
        equipage = new Equipage();
        equipage.setName(getText(name));
        equipage.setDescribe(getText(describe));
        equipage.setNeedsCount(Integer.parseInt(getText(count)));
        // With no radio checked the id is -1, which falls to the default, so EXCHANGE is used both
        // for that case and for any other button.
        switch (exchangeType.getCheckedRadioButtonId()) {
            case R.id.type_give:
                equipage.setType(TypeExchange.GIVE);
                break;
            case R.id.type_need:
                equipage.setType(TypeExchange.WANTED);
                break;
            default:
                equipage.setType(TypeExchange.EXCHANGE);
                break;
        }
        return true;
    }

    @Override
    protected void publish(long gangId, String cover) {
        MobclickAgent.onEvent(this, "publishEquipage");
        // cover is null when no picture was chosen.
        equipage.setCover(cover);
        NetDataEngine.publishEquipageExchange(gangId, equipage, this);
    }
}
