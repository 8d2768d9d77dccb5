/*
 * Shows three tabs of job lists (viewed, saved and applied) in a swipeable pager with a sliding
 * tab strip, plus a banner ad. onCreateView inflates the layout and finds the pager and tabs in
 * init. setupViewPager then builds a fresh adapter that holds one JobViewedSavedAppliedFragment
 * per tab, each created with a service name string. It binds that adapter to the pager before
 * attaching the tab strip. The fragment also calls MainActivity.showAd each time its view is
 * created.
 */
package com.welrenex.baarapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.MainActivity;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.common.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TrackJobsFragment extends Fragment {

    ViewPager viewPager;
    SlidingTabLayout tabLayout;

    ViewPagerAdapter pagerAdapter;

    private AdView mAdMobAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.fragment_track_jobs, container, false);

        mAdMobAdView = (AdView) mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);

        init(mView);

        setupViewPager();
        MainActivity.showAd();
        return mView;
    }

    private void init(View mView) {

        viewPager = (ViewPager) mView.findViewById(R.id.viewPager);
        tabLayout = (SlidingTabLayout) mView.findViewById(R.id.tabs);
        // With three tabs and a limit of 3, every page stays alive while the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(3);
        // All tabs get an equal share of the strip width.
        tabLayout.setDistributeEvenly(true);
    }

    private void setupViewPager() {
        try {
            // jobTypes and serviceName are parallel arrays: index i gives both the tab title and
            // its service name. For example, index 1 pairs the saved-jobs title with "save".
            String[] jobTypes = {getResources().getString(R.string.viewed_jobs), getResources().getString(R.string.saved_jobs), getResources().getString(R.string.applied_job)};
            String[] serviceName={"view","save","apply"};

            // A new adapter is built on every call, and the old one is simply dropped.
            if (pagerAdapter != null) {
                pagerAdapter = null;
            }
            // The child fragment manager ties the page fragments to this fragment rather than to
            // the activity.
            pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

            for (int i = 0; i < jobTypes.length; i++) {
                JobViewedSavedAppliedFragment jobViewedSavedAppliedFragment=JobViewedSavedAppliedFragment.newInstance(serviceName[i]);
                pagerAdapter.addFrag(jobViewedSavedAppliedFragment, jobTypes[i]);
            }
            viewPager.setAdapter(pagerAdapter);
            // The tab strip reads its titles from the pager's adapter, so the adapter has to be
            // set first.
            tabLayout.setViewPager(viewPager);
        } catch (Exception e) {
            // Any exception here is only printed, which can leave the pager without an adapter.
            e.printStackTrace();
        }
    }

    /**
     * addFrag appends to two lists together, so position i in both lists refers to the same tab.
     * getCount follows the fragment list.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
