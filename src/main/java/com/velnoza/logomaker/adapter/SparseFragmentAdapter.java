/*
 * Serves pager fragments from a SparseArray keyed by page position; a null array leaves an empty
 * one, so the pager has no pages.
 */
package com.velnoza.logomaker.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SparseFragmentAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    SparseArray<Fragment> fragments = new SparseArray<>();

    FragmentManager fragmentManager;


    public SparseFragmentAdapter(FragmentManager fm, SparseArray<Fragment> fragments) {
        super(fm);
        fragmentManager = fm;
        if (fragments != null) {
            this.fragments = fragments;
        }
    }


    @Override
    public Fragment getItem(int position) {
        // Positions are used as keys, so keys must run from 0 to size - 1 for each page to resolve
        // to a fragment.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
