/*
 * Shows one published item as a card, either an Equipage or a Wanted taken from the launching
 * intent's "DATA" extra, and pages through its reply messages below. onResume fills the card and,
 * while no adapter exists, requests the first page. Each MESSAGELIST response appends to the
 * adapter and advances the shared Page, and pull-to-refresh resets that Page before reloading. A
 * reply is checked for login and length, posted through NetDataEngine, and on success the input is
 * cleared and the list reloads from a reset Page. Whenever equipage is set, it is used ahead of
 * wanted for the card, the share text and the publish id.
 */
package com.calvivio.imc.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.calvivio.imc.Adapter.MessageAdapter;
import com.calvivio.imc.Bean.BaseUser;
import com.calvivio.imc.Bean.Equipage;
import com.calvivio.imc.Bean.MessageListBean;
import com.calvivio.imc.Bean.Page;
import com.calvivio.imc.Bean.Wanted;
import com.calvivio.imc.R;
import com.calvivio.imc.Utils.GangItemDecoration;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.Serializable;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class DetailedActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnMoreListener,
        NetDataEngine.OnNetResponseListener, MessageAdapter.OnItemClickListener {
    private SuperRecyclerView recyclerView;
    private Equipage equipage;
    private Wanted wanted;
    private TextInputLayout inputLayout;
    private EditText msgEditer;
    /**
     * Paging cursor shared by loadData, onRefresh, onMoreAsked and onSuccess; it is built with 20.
     */
    private Page page = new Page(20);
    private ImageView typeIcon;
    private ImageView cover;
    private ImageView ownerCover;
    private TextView name;
    private TextView describe;
    private TextView ownerName;
    private TextView ownerDistinction;
    private TextView type;
    private TextView replyCount;
    /**
     * Created on the first MESSAGELIST response; while it is null, showData(null) triggers a load,
     * so later resumes do not reload the list.
     */
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The extra is read on every resume; whichever type it holds is assigned, and the other
        // field keeps its previous value.
        Intent intent = getIntent();
        if (intent != null) {
            Serializable data = intent.getSerializableExtra("DATA");
            if (data instanceof Equipage)
                this.equipage = (Equipage) data;
            if (data instanceof Wanted) {
                this.wanted = (Wanted) data;
            }
        }
        // With null, this only redraws the card and requests the first page when no adapter exists
        // yet.
        showData(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detailed, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            String title, describe;
            UMImage image;
            // The share content comes from equipage when present, otherwise from wanted; the
            // equipage title reuses the type label that showCard put in the type view.
            if (equipage != null) {
                title = getString(R.string.share_equipage_title, equipage.getName(), type.getText().toString());
                describe = equipage.getDescribe();
                image = new UMImage(this, equipage.getCover());
            } else {
                title = getString(R.string.share_wanted_title, wanted.getGameId());
                describe = wanted.getDescribe();
                image = new UMImage(this, wanted.getCover());
            }
            share(title, describe, getString(R.string.share_app_download), image);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cover = (ImageView) findViewById(R.id.cover);
        ownerCover = (ImageView) findViewById(R.id.ownerCover);
        typeIcon = (ImageView) findViewById(R.id.typeIcon);
        name = (TextView) findViewById(R.id.name);
        describe = (TextView) findViewById(R.id.describe);
        ownerName = (TextView) findViewById(R.id.ownerName);
        ownerDistinction = (TextView) findViewById(R.id.ownerDistinction);
        type = (TextView) findViewById(R.id.type);
        replyCount = (TextView) findViewById(R.id.replyCount);
        inputLayout = (TextInputLayout) findViewById(R.id.input);
        msgEditer = (EditText) findViewById(R.id.msgEditer);
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        findViewById(R.id.send).setOnClickListener(this);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above has run.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GangItemDecoration(this, GangItemDecoration.TYPE_LINE));
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
        recyclerView.setLoadingMore(false);
    }

    /**
     * Colours the first count.length() characters, so the resource text must begin with the
     * number.
     */
    private SpannableStringBuilder getNeedCount(int needcount) {
        // For example, needcount 12 gives count "12", so characters 0 to 1 of the formatted text
        // are coloured orange.
        String need = getResources().getString(R.string.detailed_needCount, needcount);
        SpannableStringBuilder builder = new SpannableStringBuilder(need);
        String count = needcount + "";
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgColorOrange)),
                0, count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色
        return builder;
    }

    private void showCard() {
        if (cover.getTag(R.id.tag_equipage) == null || cover.getTag(R.id.tag_wanted) == null) {
            if (equipage != null) {
                cover.setTag(R.id.tag_equipage, equipage);
                Glide.with(this).load(equipage.getCover()).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile).into(cover);
                Glide.with(this).load(equipage.getOwner().getPortrait()).placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loadfaile).bitmapTransform(new CropCircleTransformation(this)).into(ownerCover);
                name.setText(equipage.getName());
                describe.setText(equipage.getDescribe());
                ownerName.setText(equipage.getOwner().getNickname());
                ownerDistinction.setText(equipage.getOwner().getDistinction());
                replyCount.setText(getNeedCount(equipage.getNeedsCount()));
                // Labels are picked by position: EXCHANGE uses entry 0, GIVE entry 1 and WANTED
                // entry 2, which is a different order from the enum ids.
                String[] equipageType = getResources().getStringArray(R.array.type_Exchange);
                switch (equipage.getType()) {
                    case EXCHANGE:
                        typeIcon.setImageResource(R.mipmap.ic_type_exchange);
                        type.setText(equipageType[0]);
                        break;
                    case GIVE:
                        typeIcon.setImageResource(R.mipmap.ic_type_give);
                        type.setText(equipageType[1]);
                        break;
                    case WANTED:
                        typeIcon.setImageResource(R.mipmap.ic_type_need);
                        type.setText(equipageType[2]);
                        break;
                }
                cover.setTag(R.id.tag_equipage, equipage);
            } else {
                // This branch reads wanted directly, so wanted must be non-null whenever equipage
                // is null. The Wanted card always uses the wanted icon and label and has no type
                // switch.
                cover.setTag(R.id.tag_wanted, wanted);
                Glide.with(this).load(wanted.getCover()).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile).into(cover);
                Glide.with(this).load(wanted.getOwner().getPortrait()).placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loadfaile).bitmapTransform(new CropCircleTransformation(this)).into(ownerCover);
                name.setText(wanted.getGameId());
                describe.setText(wanted.getDescribe());
                ownerName.setText(wanted.getOwner().getNickname());
                ownerDistinction.setText(wanted.getOwner().getDistinction());
                typeIcon.setImageResource(R.mipmap.ic_wanted_normal);
                type.setText(getString(R.string.type_Wanted));
                replyCount.setText(getNeedCount(wanted.getNeedCount()));
                cover.setTag(R.id.tag_wanted, wanted);
            }
        }
    }

    /**
     * With a bean, this creates the adapter once and appends the bean's messages, so successive
     * pages accumulate in the list.
     */
    private void showData(MessageListBean bean) {
        showCard();
        if (bean == null) {
            if (adapter == null) {
                loadData();
            }
        } else {
            if (adapter == null) {
                adapter = new MessageAdapter(this, this);
                recyclerView.setAdapter(adapter);
            }
            adapter.addData(bean);
            recyclerView.setLoadingMore(bean.getPage().isEOF());
        }
    }

    /**
     * These are the result codes of checkElement, and the switch in send() consumes them.
     */
    private final int OK = 0;
    private final int LENGTH_TOOLONG = 1;//过长
    private final int LENGTH_TOOSHORT = 2;//过短
    private final int UNLOGIN = 3;//用户未登录

    /**
     * A user who is not logged in gets UNLOGIN before the text is checked. Otherwise the trimmed
     * reply must be 3 to 50 characters inclusive.
     */
    private int checkElement() {
        int result = UNLOGIN;
        if (application.isLogin()) {
            String msg = msgEditer.getText().toString().trim();
            // For example, "  hi  " trims to 2 characters and gives LENGTH_TOOSHORT; 51 trimmed
            // characters give LENGTH_TOOLONG.
            if (msg.length() >= 3) {
                if (msg.length() <= 50) {
                    result = OK;
                } else {
                    result = LENGTH_TOOLONG;
                }
            } else {
                result = LENGTH_TOOSHORT;
            }
        }
        return result;
    }

    private void send() {
        switch (checkElement()) {
            case OK:
                MobclickAgent.onEvent(this, "detailedReply");
                // Re-reads and trims the same text that checkElement just validated.
                String msg = msgEditer.getText().toString().trim();
                // The reply is posted under the publish id of equipage if set, else wanted; the
                // result arrives in onSuccess tagged SENDMESSAGE, or in onFaile.
                NetDataEngine.sendMessage(equipage != null ? equipage.getPublishId() : wanted.getPublishId(), msg, this);
                break;
            case LENGTH_TOOLONG:
                inputLayout.setError("回复不能超过50个字");
                // Message 999 goes to the handler below, which clears this error after 3000 ms.
                handler.sendEmptyMessageDelayed(999, 3000);
                break;
            case LENGTH_TOOSHORT:
                inputLayout.setError("回复不能少于3个字");
                handler.sendEmptyMessageDelayed(999, 3000);
                break;
            case UNLOGIN:
                showError("当前未登录，不能回复！是否登录？", "登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage("登录中");
                    }
                });
                break;
        }
    }

    private void loadData() {
        // Requests page.getNextPage() for the current item; the response comes back to onSuccess
        // as MESSAGELIST or to onFaile.
        NetDataEngine.loadExchangeMessage(equipage != null ? equipage.getPublishId() : wanted.getPublishId(), page.getNextPage(), this);
    }

    /**
     * Only message 999 is handled, and it clears the input error set by send().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 999) {
                inputLayout.setError("");
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private void stopLoad() {
        // Cancels any pending MESSAGELIST request and hides the refresh, load-more and main
        // progress indicators.
        NetDataEngine.cacleRequest(NetDataEngine.ActionTag.MESSAGELIST);
        recyclerView.setRefreshing(false);
        recyclerView.hideMoreProgress();
        recyclerView.hideProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                MobclickAgent.onEvent(this, "clickDetailedSend");
                hideSoftKeyboard(this.msgEditer);
                send();
                break;
            default:

                break;
        }
    }

    @Override
    public void onSuccess(NetDataEngine.ActionTag tag, Object data) {
        switch (tag) {
            case SENDMESSAGE:
                MobclickAgent.onEvent(this, "detailedReply_S");
                // Clears the typed reply, then resets the page so the reload starts again from the
                // first page.
                inputLayout.getEditText().setText("");
                page.reset();
                loadData();
                break;
            case MESSAGELIST:
                if (data != null) {
                    // A null payload is ignored, and the page is not advanced.
                    MessageListBean bean = (MessageListBean) data;
                    showData(bean);
                    // The Page is updated after the bean is shown, so the next loadData asks for
                    // the page after this one.
                    page.update(bean.getPage());
                }
                break;
        }
    }

    @Override
    public void onFaile(String msg) {
        // Every failure, whether from sending or from loading, lands here. The retry button calls
        // loadData, which reloads the list and does not resend the reply.
        stopLoad();
        showError(msg, "重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    public void onUserClicked(BaseUser user) {

    }

    @Override
    public void onRefresh() {
        MobclickAgent.onEvent(this, "refreshMessageList");
        // The reset comes before loading so the refresh fetches the first page again.
        page.reset();
        loadData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // While pages remain, reaching the end of the list fetches the next one; once EOF is
        // reached, the loading indicators are turned off instead.
        if (!page.isEOF()) {
            loadData();
        } else {
            stopLoad();
        }
    }
}
