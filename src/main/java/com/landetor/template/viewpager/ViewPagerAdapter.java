package com.landetor.template.viewpager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.landetor.template.fragments.RingtonesFragment;
import com.landetor.template.fragments.WallpapersFragment;

/**
 * The two pages. getItem returns the same fragment instances on every call, because MainActivity
 * reaches the live fragments through it.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final RingtonesFragment ringtonesFragment = new RingtonesFragment();
    private final WallpapersFragment wallpapersFragment = new WallpapersFragment();

    public ViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? ringtonesFragment : wallpapersFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
