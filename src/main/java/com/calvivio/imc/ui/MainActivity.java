/*
 * Hosts three main tabs in a ViewPager and keeps them in step with the bottom RadioGroup. Checking
 * a button moves the pager in onCheckedChanged, and selecting a page checks its button in
 * onPageSelected. The pages are built once, in initPager on the first onResume. The user-center
 * tab needs a user id other than 0; with id 0 it starts LoginActivity for a result and moves to
 * that tab only on RESULT_OK. Back asks for a second press within three seconds before it saves
 * the IMC cache and ends the process.
 */
package com.calvivio.imc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivio.fragment.Community;
import com.calvivio.fragment.Home;
import com.calvivio.fragment.My;
import com.calvivio.imc.R;
import com.calvivio.imc.adapter.MainAdapter;
import com.calvivio.imc.base.BaseFragment;
import com.calvivio.imc.base.BaseFragmentActivity;
import com.calvivio.imc.base.IMC;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * <b>功能描述：<b>
 * 主页  <br/>
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	/** 首页. */
	public static final int INDEX_HOME = 0;

	/** 贴吧. */
	public static final int INDEX_FORUM = 1;

	/** 聊天. */
	public static final int INDEX_CHAT = 2;

	/** 个人中心. */
	public static final int INDEX_USERCENTER = 2;

	/** 底部导航按钮. */
	private RadioGroup mRadioGroup;

	/** 主界面ViewPager. */
	private ViewPager mPager;

	/** The mtitle. */
	private TextView mtitle;

	/** The m adapter. */
	private MainAdapter mAdapter;

	/** 首页 按钮*/
	private RadioButton rb_home;

	/** 社区 按钮*/
	private RadioButton rb_community;

	/** 我的 按钮*/
	private RadioButton rb_my;

	/** 聊天 按钮*/
	private RadioButton rb_chat;

	/** 应用对象，存放用于保存的数据. */
	private IMC application;

	/** The fragments. */
	private ArrayList<BaseFragment> fragments;

	/**
	 * Counts back presses within a three-second window: at 0 the hint is shown, at 1 the app
	 * exits, and a timer sets the count back to 0.
	 */
	private int keyBackClickCount = 0;

    /* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		application = IMC.getInstance();
		fragments = new ArrayList<>(4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mPager is null only before the first initPager, so the pager and fragments are set up
		// once. Later resumes only check the IMC flag that asks for the user-center tab, clear it
		// and switch there.
		if (mPager == null) {
			initPager();
		}else{
			if (application.isCallForUserCenter()){
				application.setCallForUserCenter(false);
				mPager.setCurrentItem(INDEX_USERCENTER);//显示个人中心

			}
		}

	}

	/**
	 * 初始化主界面.
	 */
	private void initPager() {
		mPager = (ViewPager) findViewById(R.id.vp_pager);
		// The order fixes the page indexes: Home is 0, Community 1 and My 2, matching INDEX_HOME,
		// INDEX_FORUM and INDEX_USERCENTER. INDEX_CHAT is also 2, which is the My page. The size
		// check stops the fragments from being added twice.
		if (fragments.size() == 0){
			fragments.add(new Home(mPager));
			fragments.add(new Community());
			fragments.add(new My());
		}

		mRadioGroup = (RadioGroup) findViewById(R.id.bottom);
		rb_chat = (RadioButton) findViewById(R.id.rb_chat);
		rb_community = (RadioButton) findViewById(R.id.rb_community);
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_my = (RadioButton) findViewById(R.id.rb_my);
		mtitle = (TextView) findViewById(R.id.tv_title);

		rb_chat.setTextColor(getResources().getColorStateList(R.color.item_checked));
		rb_community.setTextColor(getResources().getColorStateList(R.color.item_checked));
		rb_home.setTextColor(getResources().getColorStateList(R.color.item_checked));
		rb_my.setTextColor(getResources().getColorStateList(R.color.item_checked));

		mRadioGroup.setOnCheckedChangeListener(this);
		mAdapter = new MainAdapter(getSupportFragmentManager(),fragments);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(INDEX_HOME);
		mtitle.setText(getString(R.string.home));
	}

	private void showHome() {
	}

	private void showForum(){
	}

	private void showUserCenter(boolean isShowOther) {
	}


	/* (non-Javadoc)
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_home:
			mPager.setCurrentItem(INDEX_HOME);
			break;
		case R.id.rb_community:
			mPager.setCurrentItem(INDEX_FORUM);
			break;
		case R.id.rb_my:
			if (!application.isShowOther()) {
				// With user id 0, login is started and the pager stays where it is. The result
				// arrives in onActivityResult, which checks rb_home again on failure.
				if (application.getmUser().getId() == 0) {
					callLogin();
					break;
				}
				application.setShowOther(false);
				mPager.setCurrentItem(INDEX_USERCENTER);//显示个人中心
			} else {
				mPager.setCurrentItem(INDEX_USERCENTER);//显示个人中心
			}
			break;
		// Any other id, rb_chat included, shows the home page.
		default:
			mPager.setCurrentItem(INDEX_HOME);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Checking a button here fires onCheckedChanged, so swiping to page 2 while isShowOther is
		// false and the user id is 0 also starts login.
		switch (arg0) {
			case INDEX_HOME:
				rb_home.setChecked(true);
				break;
			case INDEX_FORUM:
				rb_community.setChecked(true);
				break;
			case INDEX_USERCENTER:
				rb_my.setChecked(true);
				break;
			default:
				rb_home.setChecked(true);
				break;
		}
	}

	/**
	 * jump to login view.
	 */
	private void callLogin() {
		// The CALL_FOR_LOGIN extra makes LoginActivity return a result and hide its anonymous link
		// instead of opening another MainActivity.
		Intent intent = new Intent(this,LoginActivity.class);
		intent.putExtra(LoginActivity.CALL_FOR_LOGIN , true);
		startActivityForResult(intent,LoginActivity.CALL_FOR_LOGIN_CODE);
	}

	/**
	 * 登入成功转到个人中心
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is looked at. RESULT_OK shows the user center; anything else shows a
		// toast, and checking rb_home moves the pager home through onCheckedChanged.
		if (Activity.RESULT_OK == resultCode){
			mPager.setCurrentItem(INDEX_USERCENTER);
		}else {
			Toast.makeText(this,"未登录,不能获取消息和动态!",Toast.LENGTH_SHORT).show();
			rb_home.setChecked(true);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK ){  // 捕获后退按钮
			// This back press only leaves the forum detail and does not count toward exit. The
			// cast relies on page 1 being the Community fragment.
			if (INDEX_FORUM == mPager.getCurrentItem() && ((Community)fragments.get(INDEX_FORUM)).isShowFroumHome()){ // 当前tab页在贴吧，并且论坛贴吧选项卡是贴吧详情
				((Community)fragments.get(INDEX_FORUM)).showCommunity();
				return  false;
			}
			// Post-increment: the first press sees 0 and shows the hint, and a second press within
			// 3000 ms sees 1, saves the IMC cache and ends the process with System.exit(0). The
			// timer runs on its own thread, resets the count and cancels itself.
			switch (keyBackClickCount++) {
				case 0:
					Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							keyBackClickCount = 0;
							timer.cancel();
						}
					}, 3000);
					break;
				case 1:
					IMC.getInstance().saveCache();
					System.exit(0);
					break;
			}
			// Returning true marks back as handled in both branches.
			return true ;
		}
		return false;
	}

	/**
	 * 获取当前显示的界面
	 * @return
	 */
	public int getCurrentPage(){
		// The returned index follows the INDEX_ constants. It is valid only after the first
		// onResume has set mPager in initPager.
		return mPager.getCurrentItem();
	}

	/**
	 * 显示个人中心选项卡
	 */
	public void showUserCenter(){
		// Switches directly, without the login check that the rb_my button goes through.
		mPager.setCurrentItem(INDEX_USERCENTER);
	}
}
