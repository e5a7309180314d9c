/*
 * Community post list. getData asks for community posts with the only-mine filter and the paging
 * window, and the shared PostListCallback passes the reply to processData. processData makes one
 * list item per post, a skin diagnosis result item for viewType 2 and a note item otherwise, and
 * appends them through onLoadMoreComplete. It returns how many posts it added.
 */
package com.branobex.main.post.community;

import com.google.gson.Gson;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.post.callback.PostListCallback;
import com.branobex.main.post.community.item.CommunityNoteItem;
import com.branobex.main.post.community.item.CommunitySkinDiagResultItem;
import com.branobex.model.PostInfo;
import com.branobex.model.SkinNoteResultInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespPostListModel;
import com.branobex.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 커뮤니티 정보 목록 화면
 */
public class CommunityListActivity extends CommunityCommonActivity<RespPostListModel> {

    //=====================================================================================
    // 추상 메서드
    //=====================================================================================
    @Override
    protected void getData(final int offset, final int limit) {
        final Call<RespPostListModel> call = ServerApiService.getApi().getPostListEx(PrefUtil.getToken(this),
                Skin10Constants.ITEM_TYPE_COMMUNITY, bOnlyMe, offset, limit);
        super.showProgressBar(true);
        call.enqueue(new PostListCallback(this, progressbar, offset));
    }

    //=====================================================================================
    // 응답 구현
    //=====================================================================================
    @Override
    public int processData(final RespPostListModel response, final boolean loadmore) {
        final List<PostInfo> postList = response.data;

        // An empty first page shows the empty-state title and description and returns 0 without
        // clearing the adapter.
        if(!loadmore && (postList == null || postList.isEmpty())) {
            showEmptyData(R.string.comm_myskin_empty_title, R.string.comm_myskin_empty_desc);
            return 0; // 데이터가 없음을 알림
        }

        // 새로 데이터를 추가하는 경우라면 이전 내용을 모두 지운다.
        if(!loadmore) {
            adapter.clear();
        }

        final List<AbsItem> items = new ArrayList<>();

        // Item numbering continues from the adapter size, so after a clear it starts at 0 and on
        // load more it follows the earlier pages.
        int index = adapter.getItemCount(), count = 0;
        int size = postList.size();

        for(int i = 0;i < size;i++) {
            PostInfo info = postList.get(i);

            // For viewType 2 the post's data string is parsed as JSON into the skin diagnosis
            // result the item shows.
            if(info.viewType == 2) {
                // 피부 진단 결과 게시물
                SkinNoteResultInfo skinNoteresult = new Gson().fromJson(info.data, SkinNoteResultInfo.class);
                items.add(new CommunitySkinDiagResultItem(index++, this, info,
                        skinNoteresult, this));
            } else {
                items.add(new CommunityNoteItem(index++, this, info, this));
            }

            // One item per post, so the returned count equals the number of items added.
            count++;
        }

        // 목록에 항목을 추가한다.
        adapter.onLoadMoreComplete(items);

        return count;
    }
}
