/*
 * Sends the app's HTTP requests through a shared Volley queue and turns JSON replies into beans
 * stored on the IMC application object. For the cached actions, a load method first replays the
 * stored JSON through the matching parse method and then queues a network request. That request's
 * OnOK listener checks "state", takes "dataObject", picks a parser by action code and reports
 * through OnNetworkReturn. Parsers write into IMC and, when told to, store the raw JSON in
 * JsonCache keyed by action code. The post and reply methods send form parameters with
 * StringRequest and read the reply inline.
 */
package com.calvivio.imc.base;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.calvivio.imc.R;
import com.calvivio.imc.bean.CommunityBean;
import com.calvivio.imc.bean.Dynamic;
import com.calvivio.imc.bean.Froum;
import com.calvivio.imc.bean.FroumInfo;
import com.calvivio.imc.bean.HomeBean;
import com.calvivio.imc.bean.MyDynamics;
import com.calvivio.imc.bean.MyMessage;
import com.calvivio.imc.bean.PublishPost;
import com.calvivio.imc.bean.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Network {

    /**
     * Each action code selects the parser in OnOK and loadFromCache, and also serves as the
     * JsonCache key for that action's raw JSON.
     */
    public static final int ACTION_HOME = 0;
    public static final int ACTION_COMM = 1;
    public static final int ACTION_DYNAMIC = 2;
    public static final int ACTION_MESSAGE = 3;
    public static final int ACTION_FROUM = 4;
    public static final int ACTION_LOGIN = 5;
    public static final int ACTION_FROUM_LIST = 6;
    public static final int ACTION_PUBLISH_POST = 7;
    public static final int ACTION_REPLY_POST = 8;
    public static final int ACTION_REPLY_FLOOR = 9;
    private static final String TAG = "Network";

    private Context mContext;
    private IMC mAppinfo;
    private RequestQueue mQueue;
    private Gson mGson;
    private JsonCache mJsonCache;

    /**
     * Queue and cache come from the IMC singleton, so every Network instance shares the same
     * request queue and the same cached data.
     */
    public Network(Context context) {
        mContext = context;
        mAppinfo = IMC.getInstance();
        mQueue = mAppinfo.getQueue();
        mJsonCache = mAppinfo.getCache();
        mGson = new Gson();
    }

    /**
     * Runs synchronously, before the caller queues its network request, so a cached result reaches
     * onReturn first with the loadFromCache hint. Parsers get enableCache false so replayed data
     * is not written back. A failing cache read, or an empty or null entry, ends the method with
     * no callback.
     */
    private void loadFromCache(int action, OnNetworkReturn onReturn) {

        String data;
        try {
            data = mJsonCache.get(action);
        } catch (Exception e) {
            return;
        }

        if (null != data && 0 < data.length()) {

            // Only these six actions have a case; login and the posting actions never produce a
            // cached callback.
            switch (action) {
                case ACTION_HOME:
                    onReturn.onReturn(parseHome(data, false), mContext.getString(R.string.loadFromCache));
                    break;
                case ACTION_COMM:
                    onReturn.onReturn(parseCommunity(data, false), mContext.getString(R.string.loadFromCache));
                    break;
                case ACTION_DYNAMIC:
                    onReturn.onReturn(parseDynamic(data, false), mContext.getString(R.string.loadFromCache));
                    break;
                case ACTION_MESSAGE:
                    onReturn.onReturn(parseMessage(data, false), mContext.getString(R.string.loadFromCache));
                    break;
                case ACTION_FROUM:
                    onReturn.onReturn(parseFroum(data, false), mContext.getString(R.string.loadFromCache));
                    break;
                case ACTION_FROUM_LIST:
                    onReturn.onReturn(parseFroumList(data, false), mContext.getString(R.string.loadFromCache));
                    break;
            }
        }
    }

    /**
     * 发送登录请求,
     *
     * @param onReturn
     */
    public void login(OnNetworkReturn onReturn) {
        // With a null callback, nothing is sent at all.
        if (null != onReturn) {

            User mUser = mAppinfo.getmUser();
            String url = mContext.getString(R.string.inf_login);
            // Every value passes through getUTF8String.
            url += "&accessToken=" + getUTF8String(mUser.getToken());
            url += "&openId=" + getUTF8String(mUser.getOpenid());
            url += "&nickName=" + getUTF8String(mUser.getNike());
            url += "&gender=" + getUTF8String(mUser.getGender());
            url += "&headImg=" + getUTF8String(mUser.getHeadImg());
            // With a null JSON body, Volley's JsonObjectRequest uses GET, so every parameter
            // travels in the query string. OnOK handles ACTION_LOGIN by reading dataObject as the
            // numeric user id.
            JsonObjectRequest request = new JsonObjectRequest(url, null, new OnOK(ACTION_LOGIN, onReturn), new OnError(ACTION_LOGIN, onReturn));
            mQueue.add(request);
        }
    }

    /**
     * The callback can fire twice: once with the cached copy (hint loadFromCache) and again when
     * the network answer arrives.
     */
    public void loadHome(OnNetworkReturn onReturn) {

        loadFromCache(ACTION_HOME, onReturn);

        JsonObjectRequest request = new JsonObjectRequest(mContext.getString(R.string.inf_home), null, new OnOK(ACTION_HOME, onReturn), new OnError(ACTION_HOME, onReturn));
        mQueue.add(request);
    }

    public void loadCommunity(OnNetworkReturn onReturn) {
        loadFromCache(ACTION_COMM, onReturn);

        JsonObjectRequest request = new JsonObjectRequest(mContext.getString(R.string.inf_forums), null, new OnOK(ACTION_COMM, onReturn), new OnError(ACTION_COMM, onReturn));
        mQueue.add(request);
    }

    public void loadFroum(OnNetworkReturn onReturn, int forumID, int page) {
        String url = mContext.getString(R.string.inf_forum);
        url += "&forumId=" + forumID;
        url += "&page=" + page;

        // POST with its parameters in the URL and no body. There is no cache replay here, and
        // parseFroum is called with caching off, so forum pages are never stored.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new OnOK(ACTION_FROUM, onReturn), new OnError(ACTION_FROUM, onReturn));
        mQueue.add(request);
    }

    /**
     * The page number decides how parseDynamic merges the result: page 1 replaces the stored
     * dynamics and later pages append to them.
     */
    public void loadDynamic(OnNetworkReturn onReturn, int userId, int page) {

        loadFromCache(ACTION_DYNAMIC, onReturn);

        String url = mContext.getString(R.string.inf_dynamic);
        url += "&id=" + userId;
        url += "&page=" + page;
        Log.i(TAG, url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new OnOK(ACTION_DYNAMIC, onReturn), new OnError(ACTION_DYNAMIC, onReturn));
        mQueue.add(request);
    }

    public void loadMessage(OnNetworkReturn onReturn, int page) {
        loadFromCache(ACTION_MESSAGE, onReturn);
        String url = mContext.getString(R.string.inf_message);
        // Uses the logged-in user's id from IMC, so that user must be set before this is called.
        url += "&id=" + mAppinfo.getmUser().getId();
        url += "&page=" + page;
        JsonObjectRequest request = new JsonObjectRequest(url, null, new OnOK(ACTION_MESSAGE, onReturn), new OnError(ACTION_MESSAGE, onReturn));
        mQueue.add(request);
    }

    public void publishPost(final OnNetworkReturn onReturn, final PublishPost post) {
        JSONObject parmer = null;
        try {
            // The post must convert to a JSONObject through Gson. If that throws, the method
            // returns without any callback.
            parmer = new JSONObject(mGson.toJson(post));
            if (null == parmer) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // A StringRequest with POST sends the map from getParams as a form-encoded body, and the
        // reply is parsed here instead of in OnOK.
        StringRequest request = new StringRequest(Request.Method.POST, mContext.getString(R.string.inf_publishpost), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "发帖返回结果：" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("state").equals("ok")) {
                        int id = json.getInt("dataObject");
                        // The new post id is passed back as the hint text. For example, dataObject
                        // 42 gives onReturn(true, "42").
                        onReturn.onReturn(true, "" + id);
                    } else {
                        onReturn.onReturn(false, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply is not JSON or lacks "state", "dataObject" or "msg".
                    // The message tells the user the post went out but the reply could not be
                    // read.
                    onReturn.onReturn(false, "帖已已发送成功，但返回结果解析出错!");
                }
            }
        }, new OnError(ACTION_LOGIN, onReturn)) {
            // Volley calls this when it builds the request body, so it reads the post's fields at
            // that moment, not when publishPost was called.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("content", post.getContent());
                map.put("forumName", post.getForumName());
                map.put("talkTitle", post.getTalkTitle());
                map.put("talkTypeName", post.getTalkTypeName());
                map.put("forumId", "" + post.getForumId());
                map.put("talkTypeId", "" + post.getTalkTypeId());
                map.put("userId", "" + post.getUserId());
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * Also replays the cache first. The forum list is stored as the whole response, not just its
     * dataObject.
     */
    public void loadFromList(OnNetworkReturn onReturn) {
        loadFromCache(ACTION_FROUM_LIST, onReturn);

        JsonObjectRequest request = new JsonObjectRequest(mContext.getString(R.string.inf_forum_list), null, new OnOK(ACTION_FROUM_LIST, onReturn), new OnError(ACTION_FROUM_LIST, onReturn));
        mQueue.add(request);
    }

    public void fellowPost(final int userId, final int ownerId, final int isNew, final int froumId, final String froumName, final int postId, final String postTitle, final String content, final OnNetworkReturn onReturn) {
        // The reply counts as success only when "state" equals "ok" and a callback exists. A
        // missing key or non-JSON text falls through to the failure message.
        StringRequest request = new StringRequest(Request.Method.POST, mContext.getString(R.string.inf_replypost), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("state").equals("ok") && null != onReturn) {
                        onReturn.onReturn(true, null);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != onReturn) {
                    onReturn.onReturn(false, "回帖失败!");
                }
            }
        }, new OnError(ACTION_REPLY_POST, onReturn)) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // userId is the replier. ownerId goes out as operUserId and postId as talkId.
                map.put("userId", "" + userId);
                map.put("operUserId", "" + ownerId);
                map.put("isNew", "" + isNew);
                map.put("forumId", "" + froumId);
                map.put("forumName", froumName);
                map.put("talkId", "" + postId);
                map.put("content", content);
                map.put("talkTitle", postTitle);
                return map;
            }
        };
        mQueue.add(request);
    }

    public void replyFloor(final int floorId, final int floorOwnerId, final String floorOwnerName, final String content, final OnNetworkReturn onReturn) {

        // Same reply handling as fellowPost: any non-ok state or parse error ends at the failure
        // message.
        StringRequest request = new StringRequest(Request.Method.POST, mContext.getString(R.string.inf_replyfloor), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("state").equals("ok") && null != onReturn) {
                        onReturn.onReturn(true, null);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onReturn.onReturn(false, "回复失败!");
            }
        }, new OnError(ACTION_REPLY_FLOOR, onReturn)) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The logged-in user's id is read when Volley builds the body, not when replyFloor
                // is called.
                map.put("userId", "" + mAppinfo.getmUser().getId());
                map.put("talkId", "" + floorId);
                map.put("replyId", "" + floorOwnerId);
                map.put("replyUserName", floorOwnerName);
                map.put("replyContext", content);
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * data is the dataObject string and must be a plain decimal integer. For example, "1024" sets
     * the user id to 1024. A null or non-numeric value makes parseInt throw, and the method
     * returns false.
     */
    private boolean parseLogin(String data, boolean enableCache) {
        boolean result = true;
        int id;
        try {
            id = Integer.parseInt(data);
            mAppinfo.getmUser().setId(id);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return result;
    }

    /**
     * A reply without a banner counts as a type error. In that case the bean is neither stored nor
     * cached, so the last good home data stays in place.
     */
    private boolean parseHome(String data, boolean enableCache) {
        boolean result = true;
        HomeBean homeBean;
        try {
            homeBean = mGson.fromJson(data, HomeBean.class);
        } catch (Exception e) {
            return false;
        }
        if (null == homeBean.getBanner()) {
            result = false;
        } else {
            mAppinfo.setHomeBean(homeBean);
            if (enableCache) {
                mJsonCache.put(ACTION_HOME, data);
            }
        }
        return result;
    }

    /**
     * The bean replaces IMC's community data. The JSON is cached only when called from OnOK, which
     * passes true.
     */
    private boolean parseCommunity(String data, boolean enableCache) {
        boolean result = true;
        CommunityBean bean;
        try {
            bean = mGson.fromJson(data, CommunityBean.class);
            if (null == bean) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        mAppinfo.setCommunityBean(bean);
        if (enableCache) {
            mJsonCache.put(ACTION_COMM, data);
        }
        return result;
    }

    private boolean parseFroum(String data, boolean enableCache) {
        boolean result = true;
        Froum froum;
        try {
            froum = mGson.fromJson(data, Froum.class);
            if (null == froum) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // A clone of the parsed forum is added to IMC's forum collection.
        mAppinfo.addForum(froum.clone());
        if (enableCache) {
            mJsonCache.put(ACTION_FROUM, data);
        }
        return result;
    }

    /**
     * Merges one page of dynamics into IMC. The first result is stored whole. After that, page 1
     * replaces the stored object and any other page appends its entries. For example, 20 stored
     * entries plus a page-2 reply of 10 gives 30.
     */
    private boolean parseDynamic(String data, boolean enableCache) {
        boolean result = true;
        MyDynamics myDynamics;
        try {
            myDynamics = mGson.fromJson(data, MyDynamics.class);
            if (null == myDynamics) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // initPage runs on the new page info before its page number is read below.
        myDynamics.getPageInfo().initPage();
        if (null == mAppinfo.getMyDynamics()) {
            //第一次获取动态数据
            mAppinfo.setMyDynamics(myDynamics);
            // The user to show is set only on this first load; later pages leave it unchanged.
            mAppinfo.setUserToShow(myDynamics.getUser());
            // The logged-in user is replaced only when the ids match, so viewing another user's
            // dynamics leaves the logged-in account alone.
            if (mAppinfo.getmUser().getId() == myDynamics.getUser().getId()) {
                mAppinfo.setmUser(myDynamics.getUser());
            }
        } else {
            if (1 == myDynamics.getPageInfo().getPage()) {
                //更新动态数据
                mAppinfo.setMyDynamics(null);
                mAppinfo.setMyDynamics(myDynamics);
            } else {
                //增量添加动态数据
                ArrayList<Dynamic> message = myDynamics.getDynamic();
                for (Dynamic msg : message) {
                    mAppinfo.getMyDynamics().getDynamic().add(msg);
                }
            }
            // The logged-in user is replaced when it has the id of the dynamics' user.
            if (mAppinfo.getmUser().getId() == myDynamics.getUser().getId()) {
                // Here a new User is built from the dynamics' user, while the first-load branch
                // above stores that user object itself.
                User user = new User(myDynamics.getUser());
                mAppinfo.setmUser(user);
            }
        }

        if (enableCache) {
            mJsonCache.put(ACTION_DYNAMIC, data);
        }
        return result;
    }

    /**
     * Uses the same page merge as parseDynamic. Unlike dynamics, the logged-in user is replaced
     * with the message data's user on every call, with no id check.
     */
    private boolean parseMessage(String data, boolean enableCache) {
        boolean result = true;
        MyMessage myMessage;
        try {
            myMessage = mGson.fromJson(data, MyMessage.class);
            if (null == myMessage) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        myMessage.getPageInfo().initPage();

        if (null == mAppinfo.getMyMessage()) {
            //第一次获取消息数据
            mAppinfo.setMyMessage(myMessage);
            mAppinfo.setmUser(myMessage.getUser());
        } else {
            if (1 == myMessage.getPageInfo().getPage()) {
                //更新消息数据
                mAppinfo.setMyMessage(myMessage);
            } else {
                //增量添加消息数据
                ArrayList<Dynamic> message = myMessage.getMessage();
                for (Dynamic msg : message) {
                    mAppinfo.getMyMessage().getMessage().add(msg);
                }
            }
            mAppinfo.setmUser(myMessage.getUser());
        }
        if (enableCache) {
            mJsonCache.put(ACTION_MESSAGE, data);
        }

        return result;
    }

    /**
     * OnOK passes the whole response text here, so Gson maps both "state" and the "dataObject"
     * array into FroumList.
     */
    private boolean parseFroumList(String data, boolean enableCache) {
        boolean result = true;
        FroumList froums;
        try {
            froums = mGson.fromJson(data, FroumList.class);
            if (null == froums) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        mAppinfo.setmFroumList(froums.getDataObject());
        if (enableCache) {
            mJsonCache.put(ACTION_FROUM_LIST, data);
        }

        return result;
    }

    /**
     * Returns true without reading data.
     */
    private boolean parsePublishPost(String data, boolean enableCache) {
        boolean result = true;
        return result;
    }

    /**
     * hint carries an error text, the loadFromCache notice, a posted id, or null on a network
     * success.
     */
    public interface OnNetworkReturn {
        void onReturn(boolean success, String hit);
    }

    /**
     * 定义Volley错误回调的监听器
     */
    class OnError implements Response.ErrorListener {
        private int mAction;
        private OnNetworkReturn mReturn;

        public OnError(int action, OnNetworkReturn onReturn) {
            mAction = action;
            mReturn = onReturn;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Volley's localized message can be null, and the callback receives it as it is.
            Log.e(TAG, "错误：" + error.getLocalizedMessage());
            if (null != mReturn) {
                mReturn.onReturn(false, error.getLocalizedMessage());
            }

        }
    }

    /**
     * 定义Volley成功回调的监听器
     */
    class OnOK implements Response.Listener<JSONObject> {

        private int mAction;
        private OnNetworkReturn mReturn;

        public OnOK(int action, OnNetworkReturn onReturn) {
            mAction = action;
            mReturn = onReturn;
        }

        @Override
        public void onResponse(JSONObject response) {
            String data = null;
            try {
                // The forum list skips the state check and the dataObject read, because its parser
                // takes the whole response.
                if (response.getString("state").equals("ok") || mAction == ACTION_FROUM_LIST) {
                    if (mAction != ACTION_FROUM_LIST) {
                        data = response.getString("dataObject");
                    }
                } else {
                    if (mAction != ACTION_FROUM_LIST)
                        mReturn.onReturn(false, response.getString("msg"));
                    return;
                }
            } catch (Exception e) {
                // A missing "state", "dataObject" or "msg" key makes getString throw, and the
                // exception message goes to the callback.
                mReturn.onReturn(false, e.getLocalizedMessage());
                return;
            }

            // A dataObject of 10 characters or fewer counts as empty. For example, "[]" or "{}"
            // gives ReturnIsEmpty. Login is exempt because an id such as "57" is short, and the
            // forum list is exempt because its data stays null.
            if (null == data || 10 >= data.length()) {
                if (mAction != ACTION_FROUM_LIST && mAction != ACTION_LOGIN) {
                    mReturn.onReturn(false, mContext.getString(R.string.ReturnIsEmpty));
                    return;
                }
            }
            boolean result = false;
            switch (mAction) {
                case ACTION_LOGIN:
                    result = parseLogin(data, false);
                    break;
                case ACTION_HOME:
                    // Only home, community and the forum list are cached from network replies.
                    // Dynamics, messages and forums pass false, so their cache entries are never
                    // written by this code.
                    result = parseHome(data, true);
                    break;
                case ACTION_COMM:
                    result = parseCommunity(data, true);
                    break;
                case ACTION_FROUM:
                    result = parseFroum(data, false);
                    break;
                case ACTION_DYNAMIC:
                    result = parseDynamic(data, false);
                    break;
                case ACTION_MESSAGE:
                    result = parseMessage(data, false);
                    break;
                case ACTION_FROUM_LIST:
                    result = parseFroumList(response.toString(), true);
                    break;
                case ACTION_PUBLISH_POST:
                    result = parsePublishPost(data, false);
                    break;
            }

            if (result) {
                mReturn.onReturn(true, null);
            } else {
                mReturn.onReturn(false, mContext.getString(R.string.ReturnTypeError));
            }

        }
    }

    /**
     * Form-style percent-encoding turns a space into "+". For example, "a b&c" becomes "a+b%26c".
     * It returns null only if the UTF-8 charset is unsupported.
     */
    private String getUTF8String(String str) {
        String temp = null;
        try {

            temp = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Gson target for the forum-list response. state is filled by Gson, and the FroumInfo list is
     * handed to IMC.
     */
    class FroumList {
        private String state;
        private ArrayList<FroumInfo> dataObject;

        public ArrayList<FroumInfo> getDataObject() {
            return dataObject;
        }

        public void setDataObject(ArrayList<FroumInfo> dataObject) {
            this.dataObject = dataObject;
        }

    }
}
