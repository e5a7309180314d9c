/*
 * Loads the initial search content: popular tags and popular posts. After onCreateView builds the
 * views, onActivityCreated creates an empty adapter and sends one request with the stored login
 * token. SearchInitCallback then fills the tag group, the section title and the list. A tag
 * listener can be set before or after the views exist. A click on a popular post opens its detail
 * screen according to the post type.
 */
package com.branobex.main.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.search.item.SearchInitPopularItem;
import com.branobex.model.PostInfo;
import com.branobex.model.SearchInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespSearchModel;
import com.branobex.template.CommonCallback;
import com.branobex.util.IntentUtil;
import com.branobex.util.PrefUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/**
 * 검색화면 초기화.
 * 인기태그와 인기게시글을 전송받아 화면에 출력
 */
public class SearchInitFragment extends Fragment implements FlexibleAdapter.OnItemClickListener {
    // List
    private RecyclerView mRecyclerView;
    private FlexibleAdapter<AbsItem> mAdapter = null;
    // Tag Group (인기태그)
    private TagGroup mTagGroup;
    private TextView mTxtContentTitle;
    
    /**
     * Kept so that a listener set before onCreateView is applied when the tag group is inflated.
     */
    private TagGroup.OnTagClickListener mOnTagClickListener = null;
    private ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no items, and the callback appends the popular posts to it.
        mAdapter = new FlexibleAdapter<>(null, this, true);
        mRecyclerView.setAdapter(mAdapter);
        getInitData();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_init, container, false);
        mTagGroup = (TagGroup) view.findViewById(R.id.tag_group);
        mTagGroup.setOnTagClickListener(mOnTagClickListener);
        
        mTxtContentTitle = (TextView) view.findViewById(R.id.txt_popular);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // A span count of 1 lays the list out as a single column.
        mRecyclerView.setLayoutManager(new SmoothScrollGridLayoutManager(getActivity(), 1));

        // 진행중 표시용
        progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
        return view;
    }

    public void setTagClickListener(TagGroup.OnTagClickListener listener) {
        mOnTagClickListener = listener;
        // Applied right away only when the view already exists; otherwise onCreateView applies it.
        if(mTagGroup!=null)mTagGroup.setOnTagClickListener(mOnTagClickListener);
    }

    private void getInitData() {
        FragmentActivity activity = getActivity();
        // Without an activity or a saved login token, nothing is requested and the screen stays
        // empty.
        if (activity == null) return;
        String loginToken = PrefUtil.getLoginToken(activity);
        if (loginToken == null) return;
        // The callback casts the host to SearchActivity, so this fragment relies on being hosted
        // there.
        ServerApiService.getApi().getSearchInit(loginToken)
                .enqueue(new SearchInitCallback((SearchActivity)getActivity(), progressBar));
    }

    @Override
    public boolean onItemClick(View view, int position) {
        if(getActivity() == null) return false;

        // Only popular-post items react. A post whose type is neither skintalk nor aesthetician
        // opens nothing.
        if (mAdapter.getItem(position) instanceof SearchInitPopularItem) {
            SearchInitPopularItem searchItem = (SearchInitPopularItem) mAdapter.getItem(position);
            PostInfo postinfo = searchItem.getPostInfo();
            if (postinfo.postType == Skin10Constants.ITEM_TYPE_SKINTALK) {
                IntentUtil.goBeautyDetail(getActivity(), postinfo.id, postinfo.shareUrl);
            } else if (postinfo.postType == Skin10Constants.ITEM_TYPE_AESTHETICIAN) {
                IntentUtil.goAestheDetail(getActivity(), postinfo.id);
            }
        }
        // Every path returns false.
        return false;
    }

    class SearchInitCallback extends CommonCallback<SearchActivity, RespSearchModel> {
        SearchInitCallback(SearchActivity activity, ProgressBar progressBar) {
            super(activity, progressBar);
        }

        @Override
        protected Integer processResponse(boolean isSuccessful, RespSearchModel respSearchModel) {
            // resId is never changed, so the method returns null in every case.
            int resId = 0;
            if (isSuccessful) {
                if (respSearchModel.header.resultCode == 0) {
                    if (respSearchModel.data != null) {
                        // 검색 데이터에 대한 유효성 체크와 데이터 세팅
                        SearchInfo searchInfo = respSearchModel.data;
                        List<String> tags = new ArrayList<>();
                        // Tags are replaced only when the list is non-empty, and null entries are
                        // dropped. For example, ["a", null, "b"] becomes ["a", "b"].
                        if (searchInfo.taglist != null && searchInfo.taglist.size() > 0) {
                            // tag data
                            for (String tag : searchInfo.taglist) {
                                if (tag != null) tags.add(tag);
                            }
                            mTagGroup.setTags(tags); // 태그정보로 테이블 재구성
                        }
                        mTxtContentTitle.setText(searchInfo.postGrp.subject);

                        // 인기 게시물
                        List<PostInfo> postList = searchInfo.postGrp.relPostList;
                        int count = postList.size();
                        // Each post becomes an item built with its list index and the activity
                        // held by the callback, appended after any items already in the adapter.
                        for (int index = 0; index < count; index++) {
                            mAdapter.addItem(new SearchInitPopularItem(index, this.refActivity.get(), postList.get(index)));
                        }
                    }
                }
            }
            return resId == 0 ? null : resId;
        }
    }
}
