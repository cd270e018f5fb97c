/*
 * Shows one forum post as a web page inside a WebView and lets the user reply either to the post
 * or to one of its floors. The page talks to the activity through a JavaScript interface. Through
 * it, the page hands over the ids a reply needs, opens the reply panel for a floor, or asks to
 * open a user's centre. Publishing first checks for a logged-in user and starts the login screen
 * when there is none. Otherwise it sends the reply through Network, whose onReturn callback
 * reloads the page and closes the panel. Two flags, isShowPost and isReplyPost, decide what the
 * return and publish buttons do.
 */
package com.calvivio.imc.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivio.imc.R;
import com.calvivio.imc.base.BaseActivity;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.base.Network;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.bean.User;

public class PostActivity extends BaseActivity implements View.OnClickListener, Network.OnNetworkReturn{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // A fresh start has no bundle, so one is made here to carry the PAGE_ID entry into
		 // BaseActivity.onCreate.
		 if (savedInstanceState == null) savedInstanceState = new Bundle();  
		 savedInstanceState.putString("PAGE_ID", this.getString(R.string.post));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		// Without a POST extra this stays null, and show() then leaves the title and the page
		// empty.
		post = (Post) getIntent().getSerializableExtra(POST_TAG);
		appinfo = IMC.getInstance();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Views are looked up and show() runs on every resume, so the page loads again each time
		// the activity comes back to the front.
		btn_return = (ImageButton) findViewById(R.id.btn_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);
		btn_showreply = (Button) findViewById(R.id.btn_showreply);
		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
		ll_reply_btn = (LinearLayout) findViewById(R.id.ll_reply_btn);
		
		btn_return.setVisibility(View.VISIBLE);     
		btn_return.setOnClickListener(this);
		
		btn_showreply.setOnClickListener(this);
		show();
	}
	
	private void show(){
		if(post!=null){
			tv_title.setText(getString(R.string.post_title));
			// The address is the resource string with the post id appended; for example, id 42
			// gives "...&id=42". onReturn reloads this same url after a reply.
			url = getString(R.string.inf_post);
			url += "&id="+ post.getId();
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);   
	        webSettings.setSupportMultipleWindows(true);
	        
            //webview可以被js调用，两个参数，第一个就是约定的类，第二个是本地提供的接口标识，和JS中使用的标志有关系。
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "interface"); 
            webView.loadUrl(url);
             
			webView.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.e(TAG, "url= "+url);
					// Only the forum's own pages load here, where the interface is; any other link
					// opens outside the app.
					Uri page = Uri.parse(PostActivity.this.url), link = Uri.parse(url);
					// Scheme and authority, meaning host plus any port, must both match the post
					// page. A link to another path on the same host stays in the WebView, while a
					// link to another host goes to an ACTION_VIEW intent.
					if (page.getScheme().equals(link.getScheme()) && page.getAuthority().equals(link.getAuthority()))
			         view.loadUrl(url);  
					else
						startActivity(new Intent(Intent.ACTION_VIEW, link));
			        // Returning true tells the WebView the link was handled here in both branches.
			        return true;
				}
				
			});
		}
	}
	
	 @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        // Back first steps through the page history; only when there is none does the activity
	        // handle the key.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { 
	        	webView.goBack();  
	            return true; 
	        } 
	        return super.onKeyDown(keyCode, event); 
	 }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			// isShowPost is false while the reply panel is open, so return closes the panel
			// instead of the activity.
			if(isShowPost)
			   finish();
			else
				hideReply();
			break;
		case R.id.btn_publish:
			if(edt_content.getText().toString().isEmpty()){
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_LONG).show();
			}else{
				// isReplyPost holds whichever path opened the panel last: true from the show-reply
				// button or setparameters, false from setparametersReply.
				if(isReplyPost)
				   replay();
				else
					replayFloor();
			}
			break;
		case R.id.btn_showreply:
			// This button replies to the post, whatever floor was replied to before.
			isReplyPost = true;
			showReply() ;
			break;
		default:
			break;
		}
	}
	
	private void callLogin(){
		Intent intent= new  Intent(this,LoginActivity.class);
		intent.putExtra(LoginActivity.CALL_FOR_LOGIN, true);
		startActivityForResult(intent, 0x1001);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The page's setUserId() always receives an id: the logged-in user's on success, for
		// example setUserId(57), or 0 otherwise.
		if(RESULT_OK == resultCode)
		{
			int userID = IMC.getInstance().getmUser().getId();
			String jsStr = "javascript:setUserId(" + userID + ")";
			webView.loadUrl(jsStr);
		}
		else
		{
			String jsStr = "javascript:setUserId(" + 0 + ")";
			webView.loadUrl(jsStr);
		}
	}

	private void showReply(){
		// The publish button and edit box are found on the first call only. hideReply relies on
		// edt_content being set here, which holds because the panel can only be closed after it
		// was opened.
		if(btn_publish==null){
			btn_publish = (ImageButton) findViewById(R.id.btn_publish);
			edt_content = (EditText) findViewById(R.id.edt_reply_Content);
		}
		if(isReplyPost)
		  webView.loadUrl("javascript:getParameters()");
		isShowPost = false;
		ll_reply_btn.setVisibility(View.GONE);
		btn_publish.setVisibility(View.VISIBLE);
		ll_reply.setVisibility(View.VISIBLE);
		
		btn_publish.setOnClickListener(this);
		tv_title.setText("评论");
	}
	private void hideReply(){
		isShowPost = true;
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0); 
		ll_reply.setVisibility(View.GONE);
		btn_publish.setVisibility(View.GONE);
		ll_reply_btn.setVisibility(View.VISIBLE);
		tv_title.setText("帖子详情");
	}
	private void replay(){
		int userID = 0;
		// With no stored user the id is 0, which counts as logged out and sends the user to login
		// instead of posting.
		userID = IMC.getInstance().getmUser() == null ? 0: IMC.getInstance().getmUser().getId();
		if(userID == 0)
		{
			callLogin();
		}
		else
		{
			popupProgressDialog("正在回复，请稍候。。。");
			Network network = new Network(this);
			// These ids are the ones the page sent through setparameters; the outcome arrives in
			// onReturn.
			network.fellowPost(userID, ownerId, isNew  , froumId, froumName, postId, postTitle, edt_content.getText().toString(), this);
		}
	}
	
	private void replayFloor(){
		int userID = 0;
		userID = IMC.getInstance().getmUser() == null ? 0: IMC.getInstance().getmUser().getId();
		if(userID == 0)
		{
			callLogin();
		}
		else
		{
			popupProgressDialog("正在回复，请稍候。。。");
			Network network = new Network(this);
			// The floor id, owner id and owner name come from setparametersReply.
			network.replyFloor(floorId, floorOwnerId, floorOwnerName, edt_content.getText().toString(), this);
		}
	}
	@Override
	public void onReturn( boolean result, String errorMsg) {
		cancelProgressDialog();
		if(result){
			// On success the post page reloads to show the new reply and the panel closes; on
			// failure the panel stays open with the typed text kept.
			webView.loadUrl(url);
			hideReply();
		}else{
			Toast.makeText(this, "失败，原因："+ errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	

	/**
	 * Page JavaScript calls these methods on a thread other than the UI thread, so the one that
	 * must open the panel does it through mHandler.
	 */
	final class MyJavaScriptInterface{
		/**
		 * Stores the post-reply ids that replay() sends and switches publishing to the post.
		 */
		@JavascriptInterface
		public void setparameters(int ownerId,int isNew ,int froumId ,String froumName,  int postId,String postTitle){
			PostActivity.this.ownerId = ownerId;
			PostActivity.this.isNew = isNew;
			PostActivity.this.froumId= froumId; 
			PostActivity.this.froumName = froumName; 
			PostActivity.this.postId = postId;
			PostActivity.this.postTitle = postTitle; 
			isReplyPost = true;
		}
		
		@JavascriptInterface
		public void setparametersReply(int floorid ,int floorOwnerId ,String username){
			// Example: setparametersReply(12, 34, "x") stores floor 12 and owner 34 and sets
			// isReplyPost false. Message 1 then opens the panel, so publish calls replayFloor for
			// floor 12.
			floorId = floorid;
			PostActivity.this.floorOwnerId = floorOwnerId;
			isReplyPost = false;
			floorOwnerName = username;
			 Message msg = mHandler.obtainMessage(1);  
	         mHandler.sendMessage(msg);  
		}
		
		@JavascriptInterface
		public void setUserIdEX(int userId){
			// A zero id is ignored. Any other id becomes a User holding only that id, the app
			// state is told to open that user's centre, and this activity closes.
			if(userId != 0)
			{
				User user = new User();
				user.setId(userId);
				appinfo.setShowUserCenter(true, user);   //需要显示用户中心 
				appinfo.setCallForUserCenter(true);
				appinfo.setMyDynamics(null); 
				finish();
			}
		}
	} 
	  
     /**
      * Created with the activity on the main thread; message 1 is the only one handled, and it
      * opens the reply panel.
      */
     private Handler mHandler = new Handler(){  
         public void handleMessage(Message msg) {  
             if (1 == msg.what) {  
                 runOnUiThread(new Runnable() {  
                     @Override  
                     public void run() {  
                         showReply();  
                     }  
                 });  
             }  
         };  
     };  
 
	@Override
	public void onPause() {
		// The progress dialog is dismissed when the activity leaves the front, even if a reply is
		// still pending.
		cancelProgressDialog();
		super.onPause();
	}

	private String POST_TAG = "POST", TAG ="PostActivity";
	private Post post;
	private IMC appinfo;
	private ImageButton btn_return,btn_publish;
	private TextView tv_title;
	private WebView webView;
	private String url;
	private Button btn_showreply;
	private LinearLayout   ll_reply,ll_reply_btn;
	 
	//回复帖子
	private int ownerId;
	/**
	 * These post-reply fields stay 0 or null until the page calls setparameters.
	 */
	private int isNew;
	private int froumId ;
    private  String froumName  ;
    private  int postId ;
    private String postTitle  ;
    private EditText edt_content;
    //回复楼层
    private int floorId,floorOwnerId;
    private String floorOwnerName;
    
	private boolean isShowPost = true;	//是否显示帖子，否则显示评论
	private boolean isReplyPost = true;   //是否回复的是帖子  ，否则为 回复的是 楼层

}
