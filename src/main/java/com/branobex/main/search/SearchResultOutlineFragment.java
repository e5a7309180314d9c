/*
 * Shows search results as three tabs, each holding a SearchResultFragment for one post type, with
 * a TabLayout bound to a ViewPager. The current word comes from the "search_word" argument and
 * later from requestSearch. The word is passed into new tab fragments through their arguments, and
 * pushed to live ones through onSearchWordChanged. The pager adapter tracks the fragments that
 * exist, keyed by position, so word changes reach only those.
 */
package com.branobex.main.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.util.LogUtil;

/**
 * 검색결과 tab+list이 출력 Fragment. SearchResultFragment가 ViewPager에 아래 형태로 적용된다.
 * [에스테티션]   [커뮤니티] [여고사진]
 * -------        ---------- ---------
 * List 정보        List 정보   List 정보
 *
 */
public class SearchResultOutlineFragment extends Fragment {
    private String mSearchWord;
    private ViewPager mPager = null;
    private SearchResultAdapter mAdapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes the first word on and moves the pager to the first tab. At this point the adapter
        // may not yet hold any tab, and new tabs take the word from their arguments.
        requestSearchWord(mSearchWord);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_outline, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the tab fragments children of this fragment.
        mAdapter = new SearchResultAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(mPager);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arg = getArguments();
        mSearchWord = arg.getString("search_word");
    }

    public void requestSearch(String word) {
        // A new word is ignored when it is null, when no word is set yet, or when it equals the
        // current one. For example, "ab" followed by "ab" sends no second request.
        if (word != null && mSearchWord != null) {
            if (!word.equals(mSearchWord))
                requestSearchWord(word);
        }
    }

    private void requestSearchWord(String word) {
        mSearchWord = word;
        // Any word change returns the pager to the first tab.
        int current = mPager.getCurrentItem();
        if (current != 0) {
            mPager.setCurrentItem(0);
        }
        mAdapter.onSearchWordChanged(mSearchWord);
    }

    private class SearchResultAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds each fragment from instantiateItem until destroyItem, so word changes reach only
         * tabs that currently exist.
         */
        final SparseArray<Fragment> fragmentList = new SparseArray<>();

        SearchResultAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass can hand back a fragment that is already added, such as a restored
            // one. That fragment is given the current word, because its arguments may still hold
            // an older one.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment.isAdded()) {
                SearchResultFragment srf = (SearchResultFragment) fragment;
                srf.onSearchWordChanged(mSearchWord);
            }
            fragmentList.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentList.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a tracked fragment when there is one, and otherwise builds a new tab.
            Fragment fg = get(position);
            if (fg == null) {
                return createFragment(position);
            }
            return fg;
        }

        @Override
        public int getCount() {
            // Fixed at three tabs, matching the three cases in getPageTitle and createFragment.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_aesthetician);
                case 1:
                    return getString(R.string.title_community);
                case 2:
                    return getString(R.string.title_beauty);
            }
            // Positions outside 0 to 2 fall back to the superclass title.
            return super.getPageTitle(position);
        }

        /**
         * Each tab gets its post type and the word current at creation time. Positions outside 0
         * to 2 yield null.
         */
        private Fragment createFragment(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new SearchResultFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("post_type", Skin10Constants.ITEM_TYPE_AESTHETICIAN);
                    bundle1.putString("search_word",mSearchWord);
                    fragment.setArguments(bundle1);
                    return fragment;
                case 1:
                    fragment = new SearchResultFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("post_type", Skin10Constants.ITEM_TYPE_COMMUNITY);
                    bundle2.putString("search_word",mSearchWord);
                    fragment.setArguments(bundle2);
                    return fragment;
                case 2:
                    fragment = new SearchResultFragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("post_type", Skin10Constants.ITEM_TYPE_SKINTALK);
                    bundle3.putString("search_word",mSearchWord);
                    fragment.setArguments(bundle3);
                    return fragment;
            }
            return null;
        }

        void onSearchWordChanged(String word) {
            LogUtil.log(getClass(), "onSearchWordChanged","word=" + word);
            // Goes over all three positions and skips those with no tracked fragment.
            int count = getCount();
            for (int index = 0; index < count; index++) {
                Fragment fragment = get(index);
                if (fragment != null) {
                    SearchResultFragment srf = (SearchResultFragment) fragment;
                    srf.onSearchWordChanged(word);
                }
            }
        }

        Fragment get(int index) {
            return fragmentList.get(index);
        }
    }
}
