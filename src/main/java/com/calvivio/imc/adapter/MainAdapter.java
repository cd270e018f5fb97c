package com.calvivio.imc.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.calvivio.imc.base.BaseFragment;

import java.util.ArrayList;

/**
 * The pages of MainActivity's pager: one tab per fragment, in list order.
 */
public class MainAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> mFragments;

    public MainAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public BaseFragment getItem(int position) {
        return mFragments.get(position);
    }

    /** A page the system restored (after a rotation, say) takes the place of the list's new fragment. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        mFragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTitle();
    }
}
