/*
 * Shows the aesthetician post list. onCreate inflates the screen and asks for the first page.
 * getData sends the paged request, and its PostListCallback brings the response back to
 * processData, which turns posts into list items. A group post becomes a title, rows of two
 * related posts, a gap and a list label. Other posts are laid out two per row, and on a fresh load
 * the first of them is also shown as one large image. processData returns how many posts it
 * counted, which excludes group titles.
 */
package com.branobex.main.post.aesthe;

import android.os.Bundle;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.common.item.Content2Item;
import com.branobex.main.common.item.ContentGapItem;
import com.branobex.main.common.item.ContentImageItem;
import com.branobex.main.common.item.ContentTitleItem;
import com.branobex.main.post.callback.PostListCallback;
import com.branobex.model.PostInfo;
import com.branobex.model.PostRelInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespPostListModel;
import com.branobex.template.CommonListActivity;
import com.branobex.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 피부관리사 게시물 목록 화면
 */
public class AestheListActivity extends CommonListActivity<RespPostListModel> {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.processInflate(R.layout.activity_postlist, R.string.title_aesthetician);

        // The first page always starts at offset 0 and uses the paging size from the common list
        // screen.
        getData(0, pagingLimit);
    }

    //=====================================================================================
    // 추상 메서드
    //=====================================================================================
    @Override
    protected void getData(final int offset, final int limit) {
        // The login token, the aesthetician item type and the paging window all go into one list
        // request.
        final Call<RespPostListModel> call = ServerApiService.getApi().getPostList(PrefUtil.getToken(this), Skin10Constants.ITEM_TYPE_AESTHETICIAN,
                offset, limit);
        super.showProgressBar(true);
        // The callback is given this request's offset along with the progress bar that was just
        // shown.
        call.enqueue(new PostListCallback(this, progressbar, offset));
    }

    //=====================================================================================
    // 응답 구현
    //=====================================================================================
    @Override
    public int processData(final RespPostListModel response, final boolean loadmore) {
        // With no response or no data nothing is cleared or added and 0 is returned, so even a
        // fresh load keeps the old items.
        if(response == null || response.data == null) {
            return 0;
        }

        if(!loadmore) {
            // 새로 데이터를 추가하는 경우라면 이전 내용을 모두 지운다.
            adapter.clear();
        }

        final List<PostInfo> postList = response.data;
        final List<AbsItem> items = new ArrayList<>();

        // Numbering continues from the adapter's current size: after a clear it starts at 0, and
        // on load more it follows the items already shown.
        int index = adapter.getItemCount();
        // count tallies posts taken from postList, not items created, so one two-post row adds 2.
        int count = 0;
        boolean firstShown = false; // 첫번째 큰 이미지 항목을 표시했는지 여부

        PostInfo infoLeft = null;
        int size = postList.size();

        // i can also advance inside the loop when a right-hand post is taken early for a two-post
        // row.
        for(int i = 0;i < size;i++) {
            PostInfo info = postList.get(i);
            count++;

            if(info.postType == Skin10Constants.ITEM_TYPE_POST_GROUP) {
                count--; // 타이틀은 갯수 집계하지 않는다.
                items.add(new ContentTitleItem(index++, info.subject));

                // 연관 게시물을 표시한다.
                List<PostRelInfo> relInfos = info.relPostList;
                List<PostInfo> infos = convert(relInfos);

                if(infos != null) {
                    for(int j = 0;j < infos.size();j++) {
                        PostInfo activeInfo = infos.get(j);
                        // Related posts are paired in order and the last odd one gets a null
                        // partner, e.g. 3 posts give rows (0,1) and (2,null).
                        PostInfo nextInfo = (j < infos.size() - 1) ? infos.get(j+1) : null;

                        items.add(new Content2Item(index++, this, activeInfo, nextInfo));

                        // 2개씩만 추가했으니 한번 더 건너 뛰어 주어야 한다.
                        j++;
                    }
                }

                // 항목과 항목 사이의 gap 을 추가한다.
                items.add(new ContentGapItem(index++));

                // 게시물 목록 라벨을 표시한다.
                items.add(new ContentTitleItem(index++, getString(R.string.post_content_aesthe_title)));
            }else {
                // Only on a fresh load, and only for the first non-group post.
                if(!loadmore && !firstShown) {
                    // 처음 추가되는 데이터의 첫번째 게시물은 큰 이미지로 표시한다.
                    items.add(new ContentImageItem(index++, this, info));
                    firstShown = true;

                    // Example with pagingLimit 10: 11 posts make post 0 large and also the left
                    // cell of row (0,1), followed by (2,3) to (8,9) and (10,null), with count 11.
                    // With 10 posts, post 0 stays only large and count drops it.
                    if(size == pagingLimit + 1) {
                        // 다음 2열 항목의 왼쪽에도 표시하기 위해 보관해 둔다.
                        infoLeft = info;
                    } else {
                        count--;
                    }
                } else {
                    PostInfo infoRight;
                    // A post held back from the large image takes the left cell, and the current
                    // post moves to the right.
                    if(infoLeft != null) {
                        infoRight = info;
                        info = infoLeft;
                        infoLeft = null;
                    } else if(i < size - 1) {
                        // 오른쪽 체크를 위해 다음 아이템을 확인한다.
                        infoRight = postList.get(++i);
                        // The extra post taken for the right cell is counted too.
                        count++;
                    } else {
                        // On the last post of an odd run the right cell stays empty.
                        infoRight = null;
                    }

                    items.add(new Content2Item(index++, this, info, infoRight));
                }
            }
        }

        // 목록에 항목을 추가한다.
        adapter.onLoadMoreComplete(items);

        // Returns the number of posts counted, not the number of list items added.
        return count;
    }

    /**
     * 게시물 연관 정보를 게시물 정보로 변환
     * @param list 게시물 연관 정보 리스트
     * @return 게시물 정보 리스트
     */
    private List<PostInfo> convert(final List<PostRelInfo> list) {
        // A null or empty relation list gives null, and processData then skips the related rows.
        if(list == null || list.isEmpty()) {
            return null;
        }

        List<PostInfo> convertList = new ArrayList<>();

        // Only these seven fields are copied, so every other PostInfo field keeps its default
        // value.
        for(PostRelInfo relInfo : list) {
            PostInfo info = new PostInfo();
            info.id = relInfo.id;
            info.postType = relInfo.postType;
            info.subject = relInfo.subject;
            info.subject2 = relInfo.subject2;
            info.subject3 = relInfo.subject3;
            info.mainImg = relInfo.mainImg;
            info.shareUrl = relInfo.shareUrl;

            convertList.add(info);
        }

        return convertList;
    }
}
