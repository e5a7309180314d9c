/*
 * Shows one tab of search results, limited to one post type. onAttach reads the word and type from
 * the arguments, and onActivityCreated builds the adapter and runs the first request. Later words
 * arrive through onSearchWordChanged. Each request clears the list and cancels the previous call.
 * SearchResultCallback then fills the list or shows the no-result layout, and clicks open a detail
 * screen that depends on the post type.
 */
package com.branobex.main.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.search.item.SearchResultItem;
import com.branobex.model.PostInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespSearchResultModel;
import com.branobex.template.CommonCallback;
import com.branobex.util.IntentUtil;
import com.branobex.util.PrefUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.util.List;

import retrofit2.Call;

/**
 * 검색 결과 Fragment.
 * 검색 타입에 따라 결과 리스트를 요청하여 출력.(에스테티션/커뮤니티/여고사진)
 * - 검색내용은 Argument로 첨부됨.
 * - 검색화면에서 검색어가 변경되면 Fragment를 다시 사용할 수 있도록 처리.
 */
public class SearchResultFragment extends Fragment implements FlexibleAdapter.OnItemClickListener {
    private String mSearchWord;
    private FlexibleAdapter<SearchResultItem> mAdapter = null;
    private ProgressBar mProgressBar = null;
    private LinearLayout noresultLayout = null;
    private RecyclerView mRecyclerView;
    /**
     * Stays -1 until onAttach reads "post_type". It is sent with each request, so each tab gets
     * results of its own type only.
     */
    private int mPostType = -1;
    /**
     * The request in flight, cancelled when a newer one replaces it.
     */
    private Call<RespSearchResultModel> mCall;
    /**
     * Set in onActivityCreated, after the adapter exists. onSearchWordChanged does nothing before
     * that.
     */
    private boolean mIsActivityCreated = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        inflateLayout(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // The arguments must be set before the fragment is attached, because the bundle is read
        // here with no null check.
        mSearchWord = bundle.getString("search_word");
        mPostType = bundle.getInt("post_type");
    }

    private void inflateLayout(View rootView) {
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new SmoothScrollGridLayoutManager(getContext(), 1));
        noresultLayout = (LinearLayout) rootView.findViewById(R.id.noresult_layout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsActivityCreated = true;
        setAdapter();
        getData(mSearchWord);
    }

    private void showProgressBar(boolean visible) {
        if (mProgressBar != null)
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setAdapter() {
        mAdapter = new FlexibleAdapter<>(null, this, true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getData(String word) {
        // A detached fragment and a missing login token both skip the request, and in both cases
        // the current list is left as it is.
        if (!isAdded()) return;
        String loginToken = PrefUtil.getLoginToken(getContext());
        if (loginToken == null) return;

        // Cleared before the request, and the older request cancelled, so results for a new word
        // are not appended to those of the old one.
        mAdapter.clear();
        mSearchWord = word;
        if (mCall != null) mCall.cancel();
        mCall = ServerApiService.getApi().requestSearch(loginToken, mSearchWord, mPostType);
        // The host is cast to SearchActivity for the callback, which ties this fragment to that
        // activity.
        mCall.enqueue(new SearchResultCallback((SearchActivity) getActivity(), mProgressBar));
    }

    /**
     * Calls made before onActivityCreated are dropped. The fragment then searches for the word in
     * its arguments instead.
     */
    void onSearchWordChanged(String word) {
        if (mIsActivityCreated) {
            mSearchWord = word;
            getData(mSearchWord);
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        if (getActivity() == null) return false;
        SearchResultItem searchItem = mAdapter.getItem(position);
        PostInfo postInfo = searchItem.getPostInfo();
        // Post types other than the three cases open nothing.
        switch(postInfo.postType)
        {
            case Skin10Constants.ITEM_TYPE_SKINTALK:
                IntentUtil.goBeautyDetail(getActivity(), postInfo.id, postInfo.shareUrl);
                break;
            case Skin10Constants.ITEM_TYPE_AESTHETICIAN:
                IntentUtil.goAestheDetail(getActivity(), postInfo.id);
                break;
            case Skin10Constants.ITEM_TYPE_COMMUNITY:
                IntentUtil.goCommunityDetail(getActivity(), postInfo.id);
                break;
        }

        return false;
    }



    class SearchResultCallback extends CommonCallback<SearchActivity, RespSearchResultModel> {
        SearchResultCallback(SearchActivity activity, ProgressBar progressBar) {
            super(activity, progressBar);
        }

        @Override
        protected Integer processResponse(boolean isSuccessful, RespSearchResultModel respSearchModel) {
            // resId is never changed, so this callback also always returns null.
            int resId = 0;
            if (isSuccessful) {
                if (respSearchModel.header.resultCode == 0) {
                    if (respSearchModel.data != null) {
                        List<PostInfo> searchList = respSearchModel.data;
                        int count = searchList.size();
                        // An empty list shows the no-result layout, and a non-empty one hides it.
                        // Null data, a failed call or a nonzero result code leave both the layout
                        // and the list unchanged.
                        if (count == 0) {
                            noresultLayout.setVisibility(View.VISIBLE);
                        } else {
                            noresultLayout.setVisibility(View.GONE);
                            for (int index = 0; index < count; index++) {
                                PostInfo postInfo = searchList.get(index);
                                // Items are appended to an adapter that getData cleared just
                                // before the request.
                                mAdapter.addItem(new SearchResultItem(index, refActivity.get(), postInfo));
                            }
                        }
                    }
                }
            }
            return resId == 0 ? null : resId;
        }

        @Override
        public void onFailure(Call<RespSearchResultModel> call, Throwable t) {
            // A request cancelled for a newer one shows no network error.
            if (!call.isCanceled()) super.onFailure(call, t);
        }
    }
}
