/*
 * Supplies the three settings pages to a view pager. Positions 0, 1 and 2 each map to a new video,
 * remote or other settings fragment, and getCount keeps the pager to exactly those positions.
 */
package com.dordario.screenrecorder.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordario.screenrecorder.view.fragment.setting.SettingOtherFragment;
import com.dordario.screenrecorder.view.fragment.setting.SettingRemoteFrament;
import com.dordario.screenrecorder.view.fragment.setting.SettingVideoFragment;

public class PagerSettingAdapter extends FragmentStatePagerAdapter {



    public PagerSettingAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:{
                return new SettingVideoFragment();
            }
            case 1:{
                return new SettingRemoteFrament();
            }
            case 2:{
                return new SettingOtherFragment();
            }
        }
        // Only reached for a position outside 0 to 2, which a pager limited by getCount to 3 pages
        // does not request.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }


}
