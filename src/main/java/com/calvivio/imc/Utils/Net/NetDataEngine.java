/*
 * Wraps each server action of the gang app in a static method that sends one OkGo request to the
 * address in url and turns the reply into a callback on an OnNetResponseListener. Each request
 * method sends an act value naming the action, adds the identity headers from getHeader
 * (loginServer does not), and tags the request with an ActionTag so cacleRequest can cancel it.
 * Each reply is parsed with Gson into a ResponseBean. A null bean or an incomplete fresh list
 * reply gives onFaile with ERROR_INCORRECTFORMAT, a failed bean gives the server's msg, and a
 * transport error gives the exception text. Page-one list loads replay the cached reply first, so
 * their listener can hear onSuccess twice.
 */
package com.calvivio.imc.Utils.Net;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.calvivio.imc.Bean.Equipage;
import com.calvivio.imc.Bean.EquipageListBean;
import com.calvivio.imc.Bean.GangInfo;
import com.calvivio.imc.Bean.GangListBean;
import com.calvivio.imc.Bean.GangUser;
import com.calvivio.imc.Bean.MemberListBean;
import com.calvivio.imc.Bean.MessageListBean;
import com.calvivio.imc.Bean.ResponseBean;
import com.calvivio.imc.Bean.Wanted;
import com.calvivio.imc.Bean.WantedListBean;
import com.calvivio.imc.Gang;

import java.io.File;

public class NetDataEngine{
    /**
     * Address used by every request. It is static and not final, so assigning a new value changes
     * where all later calls go.
     */
    public static String url = "http://api.gangapp.example/gang.do";
    /**
     * User-facing text passed to onFaile when a reply body parses to no bean, or when a fresh list
     * reply lacks its page or item list.
     */
    public static String ERROR_INCORRECTFORMAT = "服务端返回格式不正确，请稍候再试！";

    /**
     * Receives the outcome of a request. Page-one list loads can first report the cached reply and
     * then the network reply.
     */
    public interface OnNetResponseListener{
        /**
         * Gets the server's msg, ERROR_INCORRECTFORMAT, or the localized message of the exception
         * OkGo reports.
         */
        void onFaile(String messege);

        /**
         * The type of object depends on tag. LOGIN gives a GangUser and GANGINFO a GangInfo. The
         * five list tags give their list beans. EXITGANG, PUBLISHEQUIPAGE, PUBLISHWANTED and
         * UPLOADPIC give the server's msg string, and JOINGANG and SENDMESSAGE give null.
         */
        void onSuccess(ActionTag tag, Object object);
    }

    /**
     * Each constant labels listener callbacks and is the OkGo tag of its request. The act
     * parameter actually sent is written out in each method, not read from action, so changing an
     * action string here does not change what is sent.
     */
    public enum ActionTag{
        LOGIN("login"), JOINGANG("joinGang"), GANGINFO("gangInfo"),EQUIPAGELIST("EquipageList"),WANTEDLIST("WantedList")
        ,EXITGANG("exit"),PUBLISHEQUIPAGE("equipage"),PUBLISHWANTED("wanted"),MESSAGELIST("ExchangeMessageList")
        ,GANGMEMBERLIST("MemberList"),GANGList("BangList"),UPLOADPIC("uploadPIC"),SENDMESSAGE("sengMessage");

        ActionTag(String action){
            this.action = action;
        }

        /**
         * Read only by equals below.
         */
        private String action;
        /**
         * Overloads Object.equals rather than overriding it, so it is chosen only when the
         * argument's static type is ActionTag. It compares action strings ignoring case, and tag
         * must not be null. The current action strings all differ even ignoring case, so each
         * constant matches only itself.
         */
        public boolean equals(ActionTag tag){
            return this.action.equalsIgnoreCase(tag.action);
        }
    }

    /**
     * Builds the id and gangId headers that all request methods except loginServer attach.
     * Example: a logged-in user with id 42 in gang 5 gives id "42" and gangId "5". When logged
     * out, id is "0" and gangId is empty.
     */
    public static HttpHeaders getHeader() {
        HttpHeaders headers = new HttpHeaders();
        // Reads the shared Gang.instence on every call, so the headers reflect the user at the
        // moment a request is built, not when it was queued or completes.
        Gang gang = Gang.instence;
        boolean isLogin = gang.isLogin();
        headers.put("id", isLogin ? gang.getUser().getId() + "" : "0");
        headers.put("gangId", isLogin ? gang.getUser().getGangId() + "":"");
        return headers;
    }

    /**
     * Cancels every request on OkGo's shared client that carries this tag. Because every method
     * tags by kind, this stops all pending requests of that kind, not just the latest one.
     */
    public static void cacleRequest(ActionTag tag){
        OkGo.cancelTag(OkGo.getInstance().getOkHttpClient(),tag);
    }

    /**
     * Sends the user as JSON in the GangUser form field by POST, with no cache. On success the
     * listener gets the GangUser parsed from the reply's data object.
     */
    public static void loginServer(GangUser user, final OnNetResponseListener listener){

        // Final so that the callback below can reuse the same Gson instance to parse the reply.
        final Gson gson = new Gson();

        String dataString = gson.toJson(user);

        HttpParams httpParams = new HttpParams();
        httpParams.put("act", "login");
        httpParams.put("GangUser", dataString);

        OkGo.<String>post(url).params(httpParams).cacheMode(CacheMode.NO_CACHE).tag(ActionTag.LOGIN).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ResponseBean bean = gson.fromJson(response.body(), ResponseBean.class);
                if (bean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else {
                    // Methods that go on to read getDataObject pass true here, and those that only
                    // use the message pass false.
                    if (bean.isSuccess(true)){
                        GangUser gangUser = gson.fromJson(bean.getDataObject(),GangUser.class);
                        // Fills a zero gang id from the embedded gang info. For example, gangId 0
                        // with gangInfo id 7 becomes gangId 7. A non-zero gangId is kept even if
                        // gangInfo differs, and with no gangInfo a zero id stays zero.
                        if (gangUser.getGangInfo() != null && 0 == gangUser.getGangId()){
                            gangUser.setGangId(gangUser.getGangInfo().getId());
                        }
                        listener.onSuccess(ActionTag.LOGIN,gangUser);
                    }else{
                        listener.onFaile(bean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Every request in this class ends its error path this way. The listener gets the
                // exception's localized message, not a server message.
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Posts act=join with the target gang id. The headers still carry the user's current gangId,
     * which is empty or a previous gang. Success carries no data, so the listener gets null.
     */
    public static void joinGang(long gangId,final OnNetResponseListener listener){
        HttpParams httpParams = new HttpParams();
        httpParams.put("act", "join");
        httpParams.put("gangId", gangId);

        OkGo.<String>post(url).headers(getHeader()).tag(ActionTag.JOINGANG).params(httpParams).cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else{
                    // false because only success or failure matters here; no data object is read.
                    if (responseBean.isSuccess(false)){
                        listener.onSuccess(ActionTag.JOINGANG, null);
                    }else {
                        listener.onFaile(responseBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Loads one page of equipage exchange offers for a gang by GET. Only page 1 is served from
     * cache first, so later pages always wait for the network.
     */
    public static void loadEquipageList(long gangId,int page,final OnNetResponseListener listener){
        HttpParams httpParams = new HttpParams();
        httpParams.put("act", "EquipageList");
        httpParams.put("gangId", gangId);
        httpParams.put("page", page);

        // the first page is shown from cache before the request completes
        OkGo.<String>get(url).headers(getHeader()).params(httpParams).cacheMode(1 == page ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE).tag(ActionTag.EQUIPAGELIST).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else {
                    if (responseBean.isSuccess(true)){
                        EquipageListBean listBean = gson.fromJson(responseBean.getDataObject(),EquipageListBean.class);
                        // A null bean, page or equipage list all count as a malformed reply.
                        if ( listBean == null || listBean.getPage() == null || listBean.getEquipages() == null){
                            // A cached reply with missing parts is dropped silently, so the
                            // network reply that follows still decides success or failure. Only a
                            // fresh reply reports the format error. Example: a good cache on page
                            // 1 gives onSuccess with the cached bean, then onSuccess again with
                            // the fresh bean.
                            if (!response.isFromCache()){
                                listener.onFaile(ERROR_INCORRECTFORMAT);
                            }
                        }else{
                            listener.onSuccess(ActionTag.EQUIPAGELIST, listBean);
                        }
                    }else{
                        listener.onFaile(responseBean.getMsg());
                    }
                }
            }

            // OkGo calls this with the stored body under FIRST_CACHE_THEN_REQUEST. Forwarding to
            // onSuccess runs the same parsing, with isFromCache true.
            @Override
            public void onCacheSuccess(Response<String> response) {
                // Skips a cached response that carries an error, leaving the outcome to the
                // network request.
                if (response.isSuccessful()){
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches one gang's details by GET with no cache, so every call goes to the server. The
     * parsed GangInfo is passed on without a null check.
     */
    public static void loadGangInfo(long gangId,final OnNetResponseListener listener){
        HttpParams httpParams = new HttpParams();
        httpParams.put("act", "gangInfo");
        httpParams.put("gangId", gangId);
        OkGo.<String>get(url).headers(getHeader()).params(httpParams).cacheMode(CacheMode.NO_CACHE).tag(ActionTag.GANGINFO).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else {
                    if (responseBean.isSuccess(true)){
                        GangInfo gangInfo= gson.fromJson(responseBean.getDataObject(),GangInfo.class);
                        listener.onSuccess(ActionTag.GANGINFO,gangInfo);
                    }else{
                        listener.onFaile(responseBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Loads a page of wanted posts. No gang id is sent as a parameter, so the only gang context
     * the server gets is the gangId header.
     */
    public static void loadWantedList(int page,final OnNetResponseListener listener){
        HttpParams params = new HttpParams();
        params.put("act","WantedList");
        params.put("page",page);

        OkGo.<String>get(url).headers(getHeader()).params(params).cacheMode(1 == page ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE).tag(ActionTag.WANTEDLIST).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else if (responseBean.isSuccess(true)){
                    WantedListBean wantedLisBean = gson.fromJson(responseBean.getDataObject(),WantedListBean.class);
                    // Same rule as the equipage list: missing page or wanted list fails only for a
                    // fresh reply. The bean itself is not checked for null before these calls.
                    if (wantedLisBean.getPage() == null || wantedLisBean.getWanteds() == null ){
                        if (!response.isFromCache()){
                            listener.onFaile(ERROR_INCORRECTFORMAT);
                        }
                    }else{
                        listener.onSuccess(ActionTag.WANTEDLIST,wantedLisBean);
                    }
                }else{
                    listener.onFaile(responseBean.getMsg());
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                if (response.isSuccessful()){
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Sends act=exit for the given gang by GET with no cache. On success the listener gets the
     * server's msg string, not a bean.
     */
    public static void exitGang(long gangId,final OnNetResponseListener listener){
        HttpParams params = new HttpParams();
        params.put("act","exit");
        params.put("gangId",gangId);

        OkGo.<String>get(url).headers(getHeader()).params(params).cacheMode(CacheMode.NO_CACHE).tag(ActionTag.EXITGANG).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else if (responseBean.isSuccess(false)){
                    listener.onSuccess(ActionTag.EXITGANG,responseBean.getMsg());
                }else{
                    listener.onFaile(responseBean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Posts the equipage serialized as JSON in the equipage field, together with the gang id. The
     * shared Gson instance also parses the reply. Success yields the server's msg string.
     */
    public static void publishEquipageExchange(long gangId, Equipage equipage,final OnNetResponseListener listener){
        final Gson gson = new Gson();
        HttpParams params = new HttpParams();
        params.put("act","equipage");
        params.put("gangId",gangId);
        params.put("equipage",gson.toJson(equipage));

        OkGo.<String>post(url).headers(getHeader()).params(params).tag(ActionTag.PUBLISHEQUIPAGE).cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else if (responseBean.isSuccess(false)){
                    listener.onSuccess(ActionTag.PUBLISHEQUIPAGE,responseBean.getMsg());
                }else{
                    listener.onFaile(responseBean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Same flow as publishEquipageExchange, with the Wanted object sent as JSON in the wanted
     * field.
     */
    public static void publishWanted(long gangId, Wanted wanted, final OnNetResponseListener listener){
        final Gson gson = new Gson();
        HttpParams params = new HttpParams();
        params.put("act","wanted");
        params.put("gangId",gangId);
        params.put("wanted",gson.toJson(wanted));

        OkGo.<String>post(url).headers(getHeader()).params(params).tag(ActionTag.PUBLISHWANTED).cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else if (responseBean.isSuccess(false)){
                    listener.onSuccess(ActionTag.PUBLISHWANTED,responseBean.getMsg());
                }else{
                    listener.onFaile(responseBean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Loads a page of exchange messages for one published item, identified by publishId. Page 1 is
     * served from cache first, like the other list loaders.
     */
    public static void loadExchangeMessage(int publishId,int page, final OnNetResponseListener listener){
        HttpParams params = new HttpParams();
        params.put("act","ExchangeMessageList");
        params.put("publishId",publishId);
        params.put("page",page);

        OkGo.<String>get(url).headers(getHeader()).params(params).tag(ActionTag.MESSAGELIST).cacheMode(1 == page ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else if (responseBean.isSuccess(true)){
                    MessageListBean messageListBean = gson.fromJson(responseBean.getDataObject(),MessageListBean.class);
                    // A fresh reply without a page or message list reports the format error, and a
                    // cached one is ignored, leaving the outcome to the network reply.
                    if (messageListBean.getPage() == null || messageListBean.getMessages() == null){
                        if (!response.isFromCache()){
                            listener.onFaile(ERROR_INCORRECTFORMAT);
                        }
                    }else{
                        listener.onSuccess(ActionTag.MESSAGELIST,messageListBean);
                    }
                }else{
                    listener.onFaile(responseBean.getMsg());
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                if (response.isSuccessful()){
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Loads a page of a gang's members. Page 1 is shown from cache first, and the listener
     * receives a MemberListBean.
     */
    public static void loadGangMember(long gangId,int page, final OnNetResponseListener listener){
        HttpParams params = new HttpParams();
        params.put("act","MemberList");
        params.put("gangId",gangId);
        params.put("page",page);

        OkGo.<String>get(url).headers(getHeader()).params(params).tag(ActionTag.GANGMEMBERLIST).cacheMode(1 == page ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else if (responseBean.isSuccess(true)){
                    MemberListBean memberListBean = gson.fromJson(responseBean.getDataObject(),MemberListBean.class);
                    // Both page and member list must be present; otherwise only a fresh reply
                    // reports the format error.
                    if (memberListBean.getPage() == null || memberListBean.getMembers() == null){
                        if (!response.isFromCache()){
                            listener.onFaile(ERROR_INCORRECTFORMAT);
                        }
                    }else{
                        listener.onSuccess(ActionTag.GANGMEMBERLIST,memberListBean);
                    }
                }else{
                    listener.onFaile(responseBean.getMsg());
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                if (response.isSuccessful()){
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Loads a page of gangs with act=BangList. No gang id parameter is sent, only the identity
     * headers.
     */
    public static void loadGangList(int page,final OnNetResponseListener listener){
        HttpParams params = new HttpParams();
        params.put("act","BangList");
        params.put("page",page);

        OkGo.<String>get(url).headers(getHeader()).params(params).tag(ActionTag.GANGList).cacheMode(1 == page ? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                ResponseBean responseBean = gson.fromJson(response.body(),ResponseBean.class);
                if (responseBean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else if (responseBean.isSuccess(true)){
                    GangListBean gangListBean = gson.fromJson(responseBean.getDataObject(),GangListBean.class);
                    // The result is delivered only when both the gang list and the page are
                    // present. A cached reply missing either is dropped without a callback.
                    if (gangListBean.getGangInfos() == null || gangListBean.getPage() == null){
                        if (!response.isFromCache()){
                            listener.onFaile(ERROR_INCORRECTFORMAT);
                        }
                    }else{
                        listener.onSuccess(ActionTag.GANGList,gangListBean);
                    }
                }else{
                    listener.onFaile(responseBean.getMsg());
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                if (response.isSuccessful()){
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Posts the reply text under act=reply for the given publishId, with no cache. Success hands
     * the listener null, so any refresh of the message list must be requested separately.
     */
    public static void sendMessage(long publishId,String content,final OnNetResponseListener listener){
        HttpParams params = new HttpParams();
        params.put("act","reply");
        params.put("publishId",publishId);
        params.put("content",content);
        OkGo.<String>post(url).headers(getHeader()).params(params).tag(ActionTag.SENDMESSAGE).cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                ResponseBean bean = gson.fromJson(response.body(),ResponseBean.class);
                if (bean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else{
                    // false because the reply's data object is not used, only whether the call
                    // succeeded.
                    if (bean.isSuccess(false)){
                        listener.onSuccess(ActionTag.SENDMESSAGE,null);
                    }else{
                        listener.onFaile(bean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Uploads the file at the local path src as the multipart field pic. act=uploadImg is sent in
     * the URL's query string. No cacheMode is set, so OkGo's default applies.
     */
    public static void uploadPic(String src,final OnNetResponseListener listener){
        final Gson gson = new Gson();

        HttpParams params = new HttpParams();
        params.put("act","uploadImg");

        OkGo.<String>post(url+"?act=uploadImg").headers(getHeader()).params("pic",new File(src)).tag(ActionTag.UPLOADPIC).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ResponseBean bean = gson.fromJson(response.body(),ResponseBean.class);
                if (bean == null){
                    listener.onFaile(ERROR_INCORRECTFORMAT);
                }else{
                    if (bean.isSuccess(false)){
                        // The listener receives the server's msg as a String. Callers use that
                        // string as the result of the upload.
                        listener.onSuccess(ActionTag.UPLOADPIC,bean.getMsg());
                    }else{
                        listener.onFaile(bean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFaile(response.getException().getLocalizedMessage());
            }
        });
    }

}
