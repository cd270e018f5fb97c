package com.calvivio.imc.base;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.SparseArray;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.calvivio.imc.Gang;
import com.calvivio.imc.bean.CommunityBean;
import com.calvivio.imc.bean.Froum;
import com.calvivio.imc.bean.FroumInfo;
import com.calvivio.imc.bean.HomeBean;
import com.calvivio.imc.bean.MyDynamics;
import com.calvivio.imc.bean.MyMessage;
import com.calvivio.imc.bean.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 应用对象: the request queue, the image loader, the JSON cache (read back at start) and the data
 * the screens share. It also creates Gang, the guild part's state.
 */
public class IMC extends Application {
    private static final String CACHE_FILE = "json_cache";
    private static IMC instance;

    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private JsonCache mCache;

    /** The logged-in user; id 0 while logged out. */
    private User mUser = new User();
    /** The user centre shows userToShow instead of mUser. */
    private boolean showOther;
    private User userToShow;
    /** MainActivity opens the user centre on its next resume. */
    private boolean callForUserCenter;

    private HomeBean homeBean;
    private CommunityBean communityBean;
    /** 已加载的板块, by forum id. */
    private SparseArray<Froum> mFroums = new SparseArray<Froum>();
    private ArrayList<FroumInfo> mFroumList;
    private MyDynamics myDynamics;
    private MyMessage myMessage;

    public static IMC getInstance() {
        return instance;
    }

    public static int dip2px(int dip) {
        return (int) (dip * instance.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mQueue = Volley.newRequestQueue(this);
        // Decoded pictures are kept by address, up to an eighth of the heap (sizes in KB).
        final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
        mImageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
        mCache = new JsonCache(new File(getFilesDir(), CACHE_FILE));
        new Gang(this);
    }

    /**
     * Writes the JSON cache to its file; the next start reads it back.
     */
    public void saveCache() {
        try {
            mCache.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public RequestQueue getQueue() {
        return mQueue;
    }

    public JsonCache getCache() {
        return mCache;
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User user) {
        mUser = user;
    }

    public boolean isShowOther() {
        return showOther;
    }

    public void setShowOther(boolean showOther) {
        this.showOther = showOther;
    }

    /**
     * show true: the user centre shows user instead of the logged-in user.
     */
    public void setShowUserCenter(boolean show, User user) {
        showOther = show;
        userToShow = user;
    }

    public User getUserToShow() {
        return userToShow;
    }

    public void setUserToShow(User user) {
        userToShow = user;
    }

    public boolean isCallForUserCenter() {
        return callForUserCenter;
    }

    public void setCallForUserCenter(boolean callForUserCenter) {
        this.callForUserCenter = callForUserCenter;
    }

    public HomeBean getHomeBean() {
        return homeBean;
    }

    public void setHomeBean(HomeBean homeBean) {
        this.homeBean = homeBean;
    }

    public CommunityBean getCommunityBean() {
        return communityBean;
    }

    public void setCommunityBean(CommunityBean communityBean) {
        this.communityBean = communityBean;
    }

    /**
     * Keeps one Froum per forum, the object Community pages with: page 1 replaces its posts, a later
     * page appends them, and its forum and page info become the new page's.
     */
    public void addForum(Froum froum) {
        int id = froum.getForum().getId();
        Froum held = mFroums.get(id);
        froum.getPageInfo().initPage();
        if (null == held) {
            mFroums.put(id, froum);
            return;
        }
        if (1 == froum.getPageInfo().getPage()) {
            held.setTalkList(froum.getTalkList());
        } else {
            held.getTalkList().addAll(froum.getTalkList());
        }
        held.setForum(froum.getForum());
        held.setPageInfo(froum.getPageInfo());
    }

    public Froum getmFroumsPost(int forumId) {
        return mFroums.get(forumId);
    }

    public ArrayList<FroumInfo> getmFroumList() {
        return mFroumList;
    }

    public void setmFroumList(ArrayList<FroumInfo> froumList) {
        mFroumList = froumList;
    }

    public MyDynamics getMyDynamics() {
        return myDynamics;
    }

    public void setMyDynamics(MyDynamics myDynamics) {
        this.myDynamics = myDynamics;
    }

    public MyMessage getMyMessage() {
        return myMessage;
    }

    public void setMyMessage(MyMessage myMessage) {
        this.myMessage = myMessage;
    }
}
