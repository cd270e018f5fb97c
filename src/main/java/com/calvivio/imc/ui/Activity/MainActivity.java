/*
 * Drives the app's home screen, showing the signed-in user's portrait and role and switching
 * between a gang page and a gang list, or an empty view with a login or join hint. onResume builds
 * the views, the four operation-layer animators and both fragments once, then calls showData on
 * every resume, which picks what to show from the user held by the application object. The login,
 * logout and network success callbacks change that user and call showData again, so it is the one
 * place the screen is redrawn. The operation layer's visibility is set in the animator listener
 * callbacks, not in the click handlers.
 */
package com.calvivio.imc.UI.Activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvivio.imc.Bean.GangInfo;
import com.calvivio.imc.Bean.GangUser;
import com.calvivio.imc.Gang;
import com.calvivio.imc.R;
import com.calvivio.imc.UI.Fragment.GangListFragment;
import com.calvivio.imc.UI.Fragment.MainFragment;
import com.calvivio.imc.Utils.LoginHelper;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Animator.AnimatorListener, LoginHelper.LoginListener, LoginHelper.CheckOutListener, NetDataEngine.OnNetResponseListener {

    /**
     * 0 selects mainFragment and 1 selects gangListFragment; it is changed only from the radio
     * group while logged in.
     */
    private int cureentFragmentIndex = 0;
    private RadioButton mainRadioButton;
    private MainFragment mainFragment;
    private GangListFragment gangListFragment;
    private FragmentManager fm;

    private ImageButton operation;
    private View operationLayer;
    /**
     * show and hide slide operationLayer, while rotate and resume turn the operation button.
     * showOperationLayerAnimator starts them in pairs, and the animator callbacks tell them apart
     * by identity.
     */
    private ValueAnimator hide, show,resume,rotate;
    private int statusHeight;
    private int olHeight;
    /**
     * 0 means the screen has not been measured yet; the first getAnimator call fills screenHeight,
     * olHeight and statusHeight together.
     */
    private int screenHeight = 0;

    private ImageView cover;
    private TextView distinction;
    private Button hintButton;
    private TextView hintText;
    /**
     * Time of the last back press that only showed the exit hint. Starting at 0 makes the first
     * press always a hint, since the current time minus 0 is far above 3000.
     */
    private long lastBackClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gang_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // operationLayer is null only before initView has run, so views, animators and fragments
        // are built once per activity instance although onResume runs on every return. initView
        // must come before getAnimator, because the animators target operation and operationLayer.
        if (operationLayer == null){
            initView();
            show = getAnimator(true,false);
            hide = getAnimator(false,false);
            rotate = getAnimator(true,true);
            resume = getAnimator(false,true);
            // application must be set before initFragment, which reads the login state from it.
            application = Gang.instence;
            initFragment();
        }

        // Runs on every resume, so the screen follows whatever user the application object holds
        // at that moment.
        showData();
    }

    private void initView(){
        operationLayer = findViewById(R.id.operationLayer);
        operation = (ImageButton) findViewById(R.id.show);
        cover = (ImageView) findViewById(R.id.userCover);
        distinction = (TextView) findViewById(R.id.distinction);

        operation.setOnClickListener(this);
        findViewById(R.id.wanted).setOnClickListener(this);
        findViewById(R.id.sell).setOnClickListener(this);
        findViewById(R.id.action_button).setOnClickListener(this);
        operationLayer.setOnClickListener(this);

        ((RadioGroup)findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items need a logged-in user who has a gang. Each missing step is reported with its
        // own message, and nothing is sent.
        switch (item.getItemId()){
            case R.id.action_share:
                MobclickAgent.onEvent(this,"clickRecruit");
                if (application.isLogin()){
                    GangInfo gangInfo = application.getUser().getGangInfo();
                    if (gangInfo != null){
                        // The title and the link come from string resources formatted with the
                        // gang name and the gang id; the gang icon is the shared image.
                        share(getString(R.string.share_gang_title,gangInfo.getName()),gangInfo.getDesc(),getString(R.string.share_gang_url,gangInfo.getId()),new UMImage(this,gangInfo.getIcon()));
                    }else {
                        showMessage(getString(R.string.error_notJoin_share));
                    }
                }else {
                    showMessage(getString(R.string.error_notlogin));
                }
                break;
            case R.id.action_signout:
                if (application.isLogin()){
                    GangInfo gangInfo = application.getUser().getGangInfo();
                    if (gangInfo != null){
                        MobclickAgent.onEvent(this,"quitGang");
                        // The answer arrives in onSuccess with EXITGANG, or in onFaile.
                        NetDataEngine.exitGang(gangInfo.getId(),this);
                    }else {
                        showMessage(getString(R.string.error_notJoin_exit));
                    }
                }else {
                    showMessage(getString(R.string.error_notlogin));
                }
                break;
            default:
                break;
        }

        // Handled items still go on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Back must be pressed twice within 3000 ms to exit. The first press only shows a hint and
        // records its time.
        if (currentTime - lastBackClickTime >= 3000){
            lastBackClickTime = currentTime;
            showMessage(getString(R.string.hint_message_logout));
        }else {
            // After the exit handling and finish, System.exit(0) ends the whole process.
            application.handleExit();
            finish();
            System.exit(0);
        }
    }

    private void showData() {
        GangUser user = application.getUser();

        showUser();

        // The gang page is shown only when the gang info has its owner. Otherwise the hint branch
        // runs: for example, a user with gangId 7 and no gang info sees the loading hint and
        // loadGangInfo(7) is sent, and onSuccess then stores the info and calls showData again,
        // which takes this branch.
        if (user != null && user.getGangInfo() != null && user.getGangInfo().getOwner() != null){
            // hintButton is set the first time the empty view is used, so a non-null value means
            // the empty view may be showing and must be hidden.
            if (hintButton != null){
                findViewById(R.id.emptyView).setVisibility(View.GONE);
            }
            mainFragment.setGangInfo(user.getGangInfo());
            showFragment();

        }else {
            findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            hideAllFragment();

            // The hint views are looked up and their listener is set only once.
            if (hintButton == null){
                hintButton = (Button) findViewById(R.id.hintButton);
                hintText = (TextView) findViewById(R.id.hintText);
                hintButton.setOnClickListener(this);
                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            }

            // No user leads to a login prompt, gangId 0 leads to a join prompt, and any other
            // gangId loads that gang while the button is hidden.
            if (user == null){
                hintButton.setVisibility(View.VISIBLE);
                hintButton.setText(getString(R.string.hint_action_login));
                hintText.setText(R.string.error_notlogin);
            }else if (0 == user.getGangId()){
                hintButton.setVisibility(View.VISIBLE);
                hintButton.setText(getString(R.string.hint_action_join));
                hintText.setText(getString(R.string.error_notJoin));
            }else {
                MobclickAgent.onEvent(this,"getGangInfo");
                hintButton.setVisibility(View.INVISIBLE);
                hintText.setText(getString(R.string.hint_message_loadGangInfo));
                NetDataEngine.loadGangInfo(user.getGangId(),this);
            }

        }
    }

    private void initFragment(){
        fm = getSupportFragmentManager();
        // The pair the system restored after a rotation gives way to the new pair.
        FragmentTransaction restored = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof MainFragment || fragment instanceof GangListFragment) {
                restored.remove(fragment);
            }
        }
        restored.commitNow();
        // The main fragment starts with the logged-in user's gang info, or null when nobody is
        // logged in.
        mainFragment = MainFragment.newInstance(application.isLogin() ? application.getUser().getGangInfo() : null);
        gangListFragment = new GangListFragment();
        // Both fragments start hidden, and showData decides which one to show. commitNow applies
        // this at once, so the showFragment or hideAllFragment call later in the same onResume
        // finds both added.
        fm.beginTransaction().add(R.id.content,mainFragment).add(R.id.content,gangListFragment).hide(gangListFragment).hide(mainFragment).commitNow();
    }

    private void showFragment(){
        if (fm == null){
            fm = getSupportFragmentManager();
        }
        // Shows the fragment picked by cureentFragmentIndex and hides the other one.
        fm.beginTransaction().show(cureentFragmentIndex == 0 ? mainFragment:gangListFragment).hide(cureentFragmentIndex == 0 ?gangListFragment:mainFragment).commitNow();
    }

    private void hideAllFragment(){
        if (fm == null){
            fm = getSupportFragmentManager();
        }
        fm.beginTransaction().hide(mainFragment).hide(gangListFragment).commitNow();
    }

    /**
     * isShowButton picks the button rotation between 0 and 135 degrees; otherwise the layer's
     * translationY moves. Every animator runs 400 ms with this activity as its listener. Example:
     * screenHeight 1920, olHeight 600 and statusHeight 72 move the layer between 1920 and 1248.
     */
    private ValueAnimator getAnimator(boolean isShow,boolean isShowButton){


        if (screenHeight == 0) {
            DisplayMetrics mit = getResources().getDisplayMetrics();
            screenHeight = mit.heightPixels;
            Resources res = getResources();
            olHeight = res.getDimensionPixelOffset(R.dimen.main_operationLayerHeight);
            // The status bar height is looked up by the platform dimension name status_bar_height
            // in the android package.
            statusHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        }
        ValueAnimator animator;
        if (isShowButton){
            if (isShow){
                animator = ObjectAnimator.ofFloat(operation,"rotation",0,135);
            }else {
                animator = ObjectAnimator.ofFloat(operation,"rotation",135,0);
            }
        }else {
            if (isShow){
                // The layer slides from the bottom edge up by its own height plus the status bar.
                animator = ObjectAnimator.ofFloat(operationLayer,"translationY", screenHeight, screenHeight - olHeight - statusHeight);
                animator.reverse();
            }else {
                animator = ObjectAnimator.ofFloat(operationLayer,"translationY", screenHeight - olHeight - statusHeight, screenHeight);
            }
        }
        animator.setDuration(400);
        // The listener callbacks below set the layer's visibility at the start and end.
        animator.addListener(this);

        return animator;
    }

    /**
     * Layer and button always move together: rotate runs with show, and resume runs with hide.
     */
    private void showOperationLayerAnimator(boolean isShow){
       if (isShow){
           show.start();
           rotate.start();
       }else {
           hide.start();
           resume.start();
       }
    }

    private void showUser(){
        if (application.isLogin()){
            GangUser user = application.getUser();

            String url = (String) cover.getTag(R.id.tag_user);
            // The cover's tag holds the last loaded portrait URL. The image reloads only when the
            // URL changes.
            if (url == null || !url.equals(user.getPortrait())){
                Glide.with(this).load(user.getPortrait()).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile).bitmapTransform(new CropCircleTransformation(this)).into(cover);
                cover.setTag(R.id.tag_user,user.getPortrait());
            }
            // Falls back to a fixed default label when no distinction is set; onSuccess sets it
            // from R.array.type_Distinction.
            distinction.setText(user.getDistinction() == null ? "成员":user.getDistinction());
        }else {
            Glide.with(this).load(R.mipmap.ic_launcher).bitmapTransform(new CropCircleTransformation(this)).into(cover);
            // Clearing the tag makes the next login load the portrait again, even when the URL is
            // the same.
            cover.setTag(R.id.tag_user,null);
            distinction.setText(getString(R.string.hint_action_clickToLogin));
        }

    }

    private void showWanted(){
        // The layer is hidden at once before the next screen starts; the caller then also runs the
        // hide animation.
        operationLayer.setVisibility(View.GONE);
        Intent intent = new Intent(this, PublishWantedActivity.class);
        startActivity(intent);
    }

    private void showPublish(){
        operationLayer.setVisibility(View.GONE);
        Intent intent = new Intent(this, PublishEquipageActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.operationLayer:
                MobclickAgent.onEvent(this,"clickCancelLayer");
                showOperationLayerAnimator(false);
                break;
            case R.id.action_button:
                if (!Gang.instence.isLogin()){//未登录
                    MobclickAgent.onEvent(this,"clickLogin");
                    LoginHelper.login(this, SHARE_MEDIA.QQ,this);
                }else {
                    MobclickAgent.onEvent(this,"clickLogout");
                    LoginHelper.checkOut(this,application.getUser(),this);
                }
                break;
            case R.id.sell:
                MobclickAgent.onEvent(this,"clickPublishEquipage");
                showPublish();
                showOperationLayerAnimator(false);
                break;
            case R.id.wanted:
                MobclickAgent.onEvent(this,"clickpublishWanted");
                showWanted();
                showOperationLayerAnimator(false);
                break;
            case R.id.show:
                // A GONE layer means this press opens it, and any other visibility means it closes
                // it; the event name follows the same test.
                MobclickAgent.onEvent(this,operationLayer.getVisibility() == View.GONE ? "clickCreate":"clickCancel");
                showOperationLayerAnimator(operationLayer.getVisibility() == View.GONE);
                break;
            case R.id.hintButton:
                if (!application.isLogin()){
                    MobclickAgent.onEvent(this,"clickLogin");
                    LoginHelper.login(this, SHARE_MEDIA.QQ,this);
                }else {
                    // A logged-in user without a gang is sent to the search tab by checking its
                    // radio button, which goes through onCheckedChanged.
                    RadioButton radioButton = (RadioButton) findViewById(R.id.search);
                    radioButton.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void loginSuccess(GangUser user) {
        MobclickAgent.onEvent(this,"login_S");
        application.handleLogin(user);
        // A null user counts as a cancelled login, although handleLogin has already been called
        // with it.
        if (user != null){
            showData();
        }else {
            showMessage(getString(R.string.main_cancelLogin));
        }

    }

    @Override
    public void loginFail(String msg) {
        MobclickAgent.onEvent(this,"login_F");
        showMessage(msg);
    }

    @Override
    public void loginMessage(String msg) {
        showMessage(msg);
    }


    @Override
    public void onUserCheckout() {
        MobclickAgent.onEvent(this,"logout_S");
        // After logout, showData shows the empty view with the login prompt.
        application.handleLogout();
        showData();
    }

    @Override
    public void onFail(String msg) {
        showMessage(msg);
    }

    /**
     * Both cases change the current user, which is written back through setUser and then redrawn. A
     * gang info without its owner changes nothing and is shown as a failure.
     */
    @Override
    public void onSuccess(NetDataEngine.ActionTag tag, Object data) {
        GangUser user = application.getUser();
        switch (tag){
            case GANGINFO:
                MobclickAgent.onEvent(this,"getGangInfo_S");
                GangInfo gangInfo = (GangInfo) data;
                if (gangInfo.getOwner() != null){
                    String[] type = getResources().getStringArray(R.array.type_Distinction);
                    // The user gets the first array entry when their id equals the owner's id and
                    // the second otherwise; for example, user id 5 and owner id 5 give type[0].
                    user.setDistinction(user.getId() == gangInfo.getOwner().getId() ? type[0]:type[1]);
                    // ownerId is made to match the id of the owner object that came with the info.
                    if (gangInfo.getOwner() != null && gangInfo.getOwnerId() != gangInfo.getOwner().getId()){
                        gangInfo.setOwnerId(gangInfo.getOwner().getId());
                    }
                }else {
                    // Without its owner the gang page cannot be drawn, and showData would only ask again.
                    onFaile(NetDataEngine.ERROR_INCORRECTFORMAT);
                    return;
                }
                user.setGangInfo(gangInfo);
                user.setGangId(gangInfo.getId());
                break;
            case EXITGANG:
                MobclickAgent.onEvent(this,"quitGang_S");
                user.setGangInfo(null);
                user.setGangId(0L);
                showMessage(getString(R.string.main_exitgang));
                break;
            default:
                break;
        }

        // Tags not listed above also reach here, storing the user unchanged and redrawing.
        application.setUser(user);
        showData();
    }

    @Override
    public void onFaile(String msg) {
        showMessage(msg);
    }


    //RadioGroup选择改变调用
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (application.isLogin()){
            // R.id.main maps to 0, and any other checked id maps to 1.
            cureentFragmentIndex = checkedId == R.id.main ? 0:1;
            showFragment();
        }else {
            // When nobody is logged in, the check is moved back to the main tab and an error with
            // a login action is shown instead of switching pages.
            if (mainRadioButton == null){
                mainRadioButton = (RadioButton) findViewById(R.id.main);
            }
            mainRadioButton.setChecked(true);
            showError(getString(R.string.error_notlogin), getString(R.string.main_login), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginHelper.login(MainActivity.this,SHARE_MEDIA.QQ,MainActivity.this);
                }
            });
        }


    }


    //动画调用－－－－－－
    @Override
    public void onAnimationStart(Animator animation) {
        // The layer becomes visible when the slide-in starts, so it is seen moving. Only the end
        // of hide makes it GONE again.
        if (animation == show){
            operationLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == hide){
            operationLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Any cancelled animator, including the button rotations, leaves the layer GONE.
        operationLayer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }


}
