/*
 * Hosts the three main tabs (home, city and language) in a ViewPager tied to a TabLayout, and
 * colors the app bar with the toolbar gradient from Methods. The app bar is also published through
 * a static field for other code to reach.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.utils.Methods;

public class FragmentMain extends Fragment {

    /**
     * Static, so it refers to the app bar of the most recently created view and is replaced each
     * time onCreateView runs.
     */
    public static AppBarLayout appBarLayout;
    Methods methods;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main, container, false);

        methods = new Methods(getActivity());

        appBarLayout = rootView.findViewById(R.id.appBar);
        appBarLayout.setBackground(methods.getGradientDrawableToolbar(true));

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        ViewPager mViewPager = rootView.findViewById(R.id.viewPager_main);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 3 keeps all three tab fragments alive while the user swipes between them.
        mViewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs_fav);
        // These two listeners link the views both ways: swiping updates the selected tab, and
        // tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        return rootView;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 fall through to the default case and get the home tab.
            // FragmentPagerAdapter calls getItem only for pages its manager does not already hold.
            switch (position) {
                case 0:
                default:
                    return new FragmentHome();
                case 1:
                    return new FragmentCity();
                case 2:
                    return new FragmentLanguage();
            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and the tabs in the layout.
            return 3;
        }
    }
}
