/*
 * Pages the video library with a single page, which always holds a new LibraryAllVideoFragment
 * built with 0; the newest one is kept in libraryAllVideoFragment.
 */
package com.dordario.screenrecorder.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordario.screenrecorder.view.fragment.library_video.LibraryAllVideoFragment;

public class PagerLibraryVideoAdapter extends FragmentStatePagerAdapter {
    LibraryAllVideoFragment libraryAllVideoFragment;


    public PagerLibraryVideoAdapter(@NonNull FragmentManager fm) {
        super(fm);

    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position is ignored; getCount returns 1, so this is only ever asked for page 0.
        libraryAllVideoFragment = new LibraryAllVideoFragment(0);
        return libraryAllVideoFragment;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
