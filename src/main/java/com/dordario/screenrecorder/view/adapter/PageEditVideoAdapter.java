/*
 * Pages the edit screen between two tabs: position 0 creates an EditVideoFragment and position 1 a
 * MergeVideoFragment. Each getItem call builds a new fragment and keeps the newest one of each
 * kind in its field. getCount is the length of mTabTitles, so adding a title needs a matching case
 * in getItem.
 */
package com.dordario.screenrecorder.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.view.fragment.edit_video.EditVideoFragment;
import com.dordario.screenrecorder.view.fragment.edit_video.MergeVideoFragment;

public class PageEditVideoAdapter extends FragmentStatePagerAdapter {
    EditVideoFragment editVideoFragment;
    MergeVideoFragment mergeVideoFragment;
    private String[] mTabTitles = new String[]{"视频剪切", "视频合并"};

    public PageEditVideoAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 falls through the switch and returns null.
        BaseFragment fragment = null;
        switch (position) {
            case 0: {
                fragment = new EditVideoFragment();
                editVideoFragment = (EditVideoFragment) fragment;
                break;
            }
            case 1: {
                fragment = new MergeVideoFragment();
                mergeVideoFragment = (MergeVideoFragment) fragment;
                break;
            }
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read by position from the same array that sets the page count.
        return mTabTitles[position];
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }
}
