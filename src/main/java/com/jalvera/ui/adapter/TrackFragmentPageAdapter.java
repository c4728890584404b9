package com.jalvera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvera.ui.fragment.TrackFragment;

import java.util.List;

public class TrackFragmentPageAdapter extends FragmentPagerAdapter {
    private List<String> listStrings;

    public TrackFragmentPageAdapter(FragmentManager fm,List<String> listStrings) {
            super(fm);
        this.listStrings =listStrings;
        }
        @Override
        public int getCount() {
        return listStrings.size();
        }

        @Override
        public Fragment getItem(int position) {
        // Pages run in reverse list order. With 3 strings, page 0 shows index 2 and page 2 shows
        // index 0.
        return TrackFragment.newInstance(listStrings.get(listStrings.size()-1-position));
    }

        // A page's fragment is kept under the index of its date, which stays the same when older
        // dates are added, so a page never gets the fragment of another day.
        @Override
        public long getItemId(int position) {
        return listStrings.size()-1-position;
        }
}
