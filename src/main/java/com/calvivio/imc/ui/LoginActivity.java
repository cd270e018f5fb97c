/*
 * Runs QQ sign-in and then a login to the app's own server. A click on the login button starts the
 * Tencent SDK login, and its listener stores the openid and token in mUser. updateUserInfo then
 * fetches the nickname, head image and gender into the same mUser and hands it to the IMC
 * singleton. loginToServer finishes the chain with Network.login, whose onReturn decides where to
 * go next. Most failures along the chain log the QQ session out. When the screen is started with
 * the CALL_FOR_LOGIN extra set, it reports its outcome through setResult instead of opening
 * MainActivity, and the anonymous link is hidden.
 */
package com.calvivio.imc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvivio.imc.R;
import com.calvivio.imc.base.BaseActivity;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.base.Network;
import com.calvivio.imc.bean.User;
import com.tencent.connect.UserInfo;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Network.OnNetworkReturn {

	/** The qq login. */
	private Button qqLogin;
	/**
	 * Text link that skips login and opens MainActivity. It is hidden when the caller asked for a
	 * result.
	 */
	private TextView anonymous;

	/** The m tencent. */
	private static Tencent mTencent;

	/**
	 * Fetches the QQ profile. It is rebuilt with the current token on each updateUserInfo call.
	 */
	private UserInfo mInfo;

	/**
	 * True when the caller passed CALL_FOR_LOGIN and waits for a result.
	 */
	private boolean ASK_RESULT = false;

    /**
     * Request code that callers pass to startActivityForResult together with the CALL_FOR_LOGIN
     * boolean extra.
     */
    public static final int CALL_FOR_LOGIN_CODE = 0x1011;
    public static final String CALL_FOR_LOGIN = "call";

	/**
	 * Filled in two stages: openid and token come from the login reply, then nickname, head image
	 * and gender come from the profile, before it is stored in IMC.
	 */
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bundle is made non-null so the page id can be put into it before super.onCreate
		// receives it.
		if (null == savedInstanceState){
			savedInstanceState = new Bundle();
		}
		savedInstanceState.putString("PAGE_ID",getString(R.string.login));
		ASK_RESULT = getIntent().getBooleanExtra(CALL_FOR_LOGIN,false); // 是否是需要返回的
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mUser = new User();
		// Kept in a static field so the static initOpenidAndToken can reach it. Each onCreate
		// replaces it.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are looked up and listeners attached only on the first resume, while qqLogin is
		// still null.
		if (qqLogin == null){
			qqLogin = (Button) findViewById(R.id.btn_login);
			anonymous = (TextView)findViewById(R.id.tv_anonymous);
			qqLogin.setOnClickListener(this);
			anonymous.setOnClickListener(this);
			if (ASK_RESULT){
				anonymous.setVisibility(View.INVISIBLE);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_anonymous:
                startActivity(new Intent(this,MainActivity.class));
                finish();
                break;
            default:
                break;
		}
	}

	/**
	 * 进行QQ登录
	 */
	private void login() {
		// When a QQ session is already valid, nothing happens: no server login is tried and no
		// dialog is shown.
		if (mTencent != null) {
			if (!mTencent.isSessionValid()) {
				// The "all" scope is passed to the SDK. The reply arrives in
				// BaseUiListener.onComplete, which starts the rest of the chain.
				mTencent.login(this, "all", new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						 initOpenidAndToken(values);
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands each activity result to the Tencent SDK so it can deliver the QQ login outcome to
		// the listener given in login().
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化Openid
	 * 
	 * @param jsonObject
	 *            the json object
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		// Sets token, expiry and openid on the shared mTencent only when all three are non-empty.
		// A missing key throws a JSONException, which is caught, so the session stays as it was.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 更新用户信息
	 */
	private void updateUserInfo() {
		// The profile lookup runs only while the SDK reports a valid session. Otherwise a failure
		// dialog is shown and the session is logged out.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					mTencent.logout(LoginActivity.this);
					showAlertDialog("登录失败", "获取登录信息时失败，请重试！");
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject json = (JSONObject) response;
					// Without a nickname nothing further happens but the logout: no dialog, no server
					// login.
					if (json.has("nickname")) {
						try {
							// getString throws when a key is missing, so a reply without the head
							// image or gender ends in the failure dialog and a logout instead of a
							// server login.
							mUser.setNike(json.getString("nickname"));
							mUser.setHeadImg(json.getString("figureurl_qq_2"));
							mUser.setGender(json.getString("gender"));
							// The user is stored in the IMC singleton before loginToServer runs. A
							// later server failure logs out of QQ in onReturn but leaves the user
							// in IMC.
							IMC.getInstance().setmUser(mUser);
						} catch (Exception e) {
							showAlertDialog("登录失败", "返回的数据不正确,"+ json.toString());
							mTencent.logout(LoginActivity.this);
							return ;
						}
						loginToServer();
					} else {
						mTencent.logout(LoginActivity.this);
					}
				}

				@Override
				public void onCancel() {
					mTencent.logout(LoginActivity.this);
				}
			};
			// Built with the token the SDK now holds. getUserInfo answers through the listener
			// above.
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		} else {
			showAlertDialog("登录失败", "登录到QQ上时未能获取取用户信息，请重试!");
			mTencent.logout(this);
		}
	}

	/**
	 * 登入服务器
	 */
	private void loginToServer(){
		// mUser is created in onCreate, so this check passes once onCreate has run. The outcome of
		// network.login comes back to this activity's onReturn.
		if (mUser != null){
			Network network = new Network(this);
			network.login(this);
		}
	}

	@Override
	public void onReturn(boolean result,String errorMsg) {
		// On success, a caller waiting for a result gets RESULT_OK; otherwise MainActivity is
		// opened, and in both cases this screen finishes. On failure the activity only logs out of
		// QQ and stays open for another try.
		if (result){
			if (ASK_RESULT) {
				setResult(Activity.RESULT_OK);
				// Cleared so that onDestroy does not replace RESULT_OK with RESULT_CANCELED.
				ASK_RESULT = false;
			}else {
                startActivity(new Intent(this,MainActivity.class));
            }
			finish();
		}else{
			mTencent.logout(this);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Still true only if no server login succeeded, for example after back was pressed or a
		// login failed, so the caller is given RESULT_CANCELED.
		if (ASK_RESULT){
			setResult(Activity.RESULT_CANCELED);
		}
		super.onDestroy();
	}

	private class BaseApiListener implements IRequestListener {

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IRequestListener#onComplete(org.json.JSONObject)
		 */
		@Override
		public void onComplete(JSONObject json) {

		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IRequestListener#onHttpStatusException(com.tencent.open.utils.HttpUtils.HttpStatusException)
		 */
		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException arg0) {

		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IRequestListener#onConnectTimeoutException(org.apache.http.conn.ConnectTimeoutException)
		 */
		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0) {

		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IRequestListener#onSocketTimeoutException(java.net.SocketTimeoutException)
		 */
		@Override
		public void onSocketTimeoutException(SocketTimeoutException e) {

		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IRequestListener#onNetworkUnavailableException(com.tencent.open.utils.HttpUtils.NetworkUnavailableException)
		 */
		@Override
		public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {

		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IRequestListener#onMalformedURLException(java.net.MalformedURLException)
		 */
		@Override
		public void onMalformedURLException(MalformedURLException e) {

		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IRequestListener#onJSONException(org.json.JSONException)
		 */
		@Override
		public void onJSONException(JSONException e) {

		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IRequestListener#onIOException(java.io.IOException)
		 */
		@Override
		public void onIOException(IOException e) {

		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IRequestListener#onUnknowException(java.lang.Exception)
		 */
		@Override
		public void onUnknowException(Exception e) {

		}

	}

	/**
	 * QQ登录界面的回调
	 */
	private class BaseUiListener implements IUiListener {

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IUiListener#onComplete(java.lang.Object)
		 */
		@Override
		public void onComplete(Object response) {
			// A null reply and an empty JSON object are both treated as a failure, with the same
			// dialog and a logout.
			if (null == response) {
				showAlertDialog("登录失败", "返回为空");
				mTencent.logout(LoginActivity.this);
			} else {
				JSONObject jsonResponse = (JSONObject) response;
				if (null != jsonResponse && jsonResponse.length() == 0) {
					showAlertDialog("登录失败", "返回为空");
					mTencent.logout(LoginActivity.this);
				} else {
					try {
						// Only openid and access_token are copied into mUser. A missing key goes
						// to the catch, which shows a dialog, logs out and stops the chain.
						mUser.setOpenid(jsonResponse.getString("openid"));
						mUser.setToken(jsonResponse.getString("access_token"));
					}catch (Exception e){
						showAlertDialog("登录失败", "登录到QQ时失败，请重试!");
						mTencent.logout(LoginActivity.this);
						return;
					}
                    // Reached only after both values were read. It fetches the profile, which
                    // leads on to the server login.
                    updateUserInfo();
				}
			}

		}

		/**
		 * Do complete.
		 * 
		 * @param values
		 *            the values
		 */
		protected void doComplete(JSONObject values) {

		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IUiListener#onError(com.tencent.tauth.UiError)
		 */
		@Override
		public void onError(UiError e) {
			mTencent.logout(LoginActivity.this);
			// Appending "" turns a null errorMessage into the text "null" instead of passing null
			// to the dialog.
			showAlertDialog("登录失败", e.errorMessage + "");
		}

		/* (non-Javadoc)
		 * @see com.tencent.tauth.IUiListener#onCancel()
		 */
		@Override
		public void onCancel() {
			// A cancelled login only logs out; no dialog is shown.
			mTencent.logout(LoginActivity.this);
		}

	}
}
