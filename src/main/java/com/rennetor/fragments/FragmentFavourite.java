/*
 * Hosts the favourites screen as two swipeable tabs: position 0 shows FragmentFavRadio and
 * position 1 shows FragmentFavOnDemand. onCreateView builds the pager adapter from the child
 * fragment manager, styles the tab bar with the toolbar gradient, and setupPager links the pager
 * and tabs so that swiping selects the tab and tapping a tab moves the pager.
 */
package com.rennetor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.utils.Methods;

public class FragmentFavourite extends Fragment {

    private TabLayout tabLayout;
    private SectionsPagerAdapter adapter;
    private ViewPager viewPager;
    private Methods methods;

    private void setupPager() {
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_favorite, container, false);

        methods = new Methods(getActivity());

        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager = rootView.findViewById(R.id.container);
        // A limit of 5 is above the two pages, so both stay alive and keep their loaded lists when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(5);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setBackground(methods.getGradientDrawableToolbar(true));

        setupPager();

        setHasOptionsMenu(true);
        return rootView;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 1 falls through to the radio page, so position 0 and
            // unexpected values both give FragmentFavRadio.
            switch (position) {
                case 1:
                    return new FragmentFavOnDemand();
                case 0:
                default:
                    return new FragmentFavRadio();
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem; position 1 is the last page.
            return 2;
        }
    }
}
