/*
 * Chat tab page: the constructor sets its title tag and tab index, onCreateView inflates its own
 * layout and looks up the header's title and two buttons in the host activity, and
 * setUserVisibleHint, when the tab becomes visible, sets the chat title and hides both buttons.
 */
package com.calvivio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvivio.imc.R;
import com.calvivio.imc.base.BaseFragment;
import com.calvivio.imc.ui.MainActivity;

public class Chat extends BaseFragment {

    private static final String TAG = "Chat";
    private View mView;
    private TextView mTitle;
    private ImageButton mCreatePost;
    private ImageButton mReturn;

    public Chat() {
        super.setTitle(TAG);
        super.setIndex(MainActivity.INDEX_CHAT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chat, container,false);
        // These header views live in the activity's layout, not in mView, so they are found
        // through getActivity().
        mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
        mCreatePost = (ImageButton) getActivity().findViewById(R.id.btn_createpost);
        mReturn = (ImageButton) getActivity().findViewById(R.id.btn_return);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(getActivity() != null && isVisibleToUser){
            // The hint can come before onCreateView has run, so the header views are looked up
            // here if still missing.
            if(mTitle == null){
                mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
                mCreatePost = (ImageButton) getActivity().findViewById(R.id.btn_createpost);
                mReturn = (ImageButton) getActivity().findViewById(R.id.btn_return);
            }
            mTitle.setText(getString(R.string.chat));
            // Community shows these shared header buttons, so this tab hides them again.
            mReturn.setVisibility(View.GONE);
            mCreatePost.setVisibility(View.GONE);
        }
    }
}
