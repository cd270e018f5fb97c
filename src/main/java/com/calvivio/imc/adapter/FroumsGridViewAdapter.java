/*
 * Supplies a grid with one TextView cell for each FroumInfo in the list last passed to show. The
 * grid stays empty until show receives a list. Passing null keeps the current list and only tells
 * the grid that its data is invalid.
 */
package com.calvivio.imc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivio.imc.R;
import com.calvivio.imc.bean.FroumInfo;

import java.util.ArrayList;

public class FroumsGridViewAdapter extends BaseAdapter {

    private ArrayList<FroumInfo> mFroumInfos;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mResource;

    public FroumsGridViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void show(ArrayList<FroumInfo> froumInfos) {
        if (froumInfos != null) {
            // The list is kept by reference, so later changes to it show up after the next notify.
            mFroumInfos = froumInfos;
            notifyDataSetChanged();
        } else {
            // The stored list stays as it was; only the observers are told the data set is
            // invalid.
            notifyDataSetInvalidated();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FroumInfo froumInfo = (FroumInfo) getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.element_createpost_froum, parent, false);
        }
        // The whole inflated layout is cast, so the layout's root must be a TextView.
        TextView textView = (TextView) convertView;
        textView.setText(froumInfo.getName());
        return convertView;
    }

    @Override
    public int getCount() {
        return mFroumInfos == null ? 0 : mFroumInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mFroumInfos == null ? null : mFroumInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    class TextViewHolder {
        TextView tv_FroumName;
    }
}
