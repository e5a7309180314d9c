/*
 * Shows a paged list of skin talk posts. onCreate inflates the shared list layout and requests the
 * first page, and getData sends a post-list request filtered by the skin talk item type with a
 * PostListCallback that carries the skip offset. processData then turns each returned page into
 * adapter items: group posts become a title, two-column rows of related posts, a gap and a section
 * title; the first plain post of a fresh load becomes a large image; and the remaining posts are
 * paired into two-column rows. The count it returns is how many posts were placed into rows.
 */
package com.branobex.main.post.skintalk;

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
 * Skin talk 목록
 */
public class SkintalkListActivity extends CommonListActivity<RespPostListModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.processInflate(R.layout.activity_postlist, R.string.title_beauty);
        // The first page starts at offset 0 and asks for pagingLimit posts.
        getData(0, pagingLimit);
    }

    @Override
    protected void getData(int skip, int limit) {
        Call<RespPostListModel> call = ServerApiService.getApi().getPostList(PrefUtil.getToken(this)
                , Skin10Constants.ITEM_TYPE_SKINTALK
                , skip, limit);
        super.showProgressBar(true);
        // The progress bar is passed on so the callback can deal with it after the response.
        call.enqueue(new PostListCallback(this, progressbar, skip));
    }

    @Override
    public int processData(RespPostListModel data, boolean isLoadMoreMode) {
        // A missing response or a missing post list counts as zero new posts and leaves the
        // adapter untouched.
        return data == null || data.data == null
                ? 0
                : processPage(data, isLoadMoreMode);
    }

    private int processPage(RespPostListModel data, boolean isLoadMoreMode) {

        // A fresh load replaces the list; load-more appends after the existing items.
        if (!isLoadMoreMode) {
            adapter.clear();
        }

        final List<PostInfo> models = data.data;
        final List<AbsItem> addedItems = new ArrayList<>();
        // New item positions continue from the current adapter count.
        int position = adapter.getItemCount();
        // Counts posts placed into rows: a group post and a top image not reused in a row net
        // zero, while each row post adds one.
        int plusPosition  = 0;
        final int modelSize = models.size();

        boolean needTopImage = !isLoadMoreMode;
        boolean needTopJoin = false;

        PostInfo joinPostInfo = null;

        // The bound is re-read each pass because the pairing branch advances i to take a
        // right-hand post.
        for (int i = 0; i < models.size(); i++) {
            PostInfo postInfo = models.get(i);
            plusPosition++;

            // 256: 관련 글 묶음
            if (postInfo.postType == Skin10Constants.ITEM_TYPE_POST_GROUP) {
                plusPosition--;
                addedItems.add(new ContentTitleItem(position++, postInfo.subject));

                List<PostInfo> list = convert(postInfo.relPostList);
                if (list != null) {
                    for (int j = 0; j < list.size(); j = j + 2) {
                        PostInfo lPostInfo = list.get(j);
                        // An odd-sized related list leaves the last row with an empty right cell;
                        // three posts give rows (0,1) and (2,null).
                        PostInfo rPostInfo = ((j < (list.size() - 1)) ? list.get(j + 1) : null);
                        addedItems.add(new Content2Item(position++, this, lPostInfo, rPostInfo));
                    }
                }
                addedItems.add(new ContentGapItem(position++));
                addedItems.add(new ContentTitleItem(position++, getString(R.string.post_content_skintalk_title)));

            } else if (needTopImage) {
                // When the page holds pagingLimit + 1 posts, the top post is also reused as the
                // left cell of the first row. For example, with a limit of 10, 11 posts fill the
                // image plus 5 full rows.
                if (modelSize == (pagingLimit + 1)) {
                    needTopJoin = true;
                    needTopImage = false;
                    joinPostInfo = postInfo;
                } else {
                    // The top image stands alone here, so it is taken back out of the row count.
                    plusPosition--;
                }
                addedItems.add(new ContentImageItem(position++, SkintalkListActivity.this, postInfo));
                needTopImage = false;

            } else {
                PostInfo lPostInfo = postInfo;
                PostInfo rPostInfo = null;
                // The post held back from the top image becomes the left cell, and this post fills
                // the right.
                if (needTopJoin) {
                    lPostInfo = joinPostInfo;
                    rPostInfo = postInfo;
                    joinPostInfo = null;
                    needTopJoin = false;

                } else if (i < (modelSize - 1)) {
                    rPostInfo = models.get(++i);
                    plusPosition++;
                }
                addedItems.add(new Content2Item(position++, this, lPostInfo, rPostInfo));
            }
        }
        // All items for the page are handed to the adapter together.
        adapter.onLoadMoreComplete(addedItems);
        return plusPosition;
    }

    /**
     * Copies the shared display fields of each related entry into a PostInfo so it can fill a
     * Content2Item cell. A null or empty list returns null, and the caller then adds no rows.
     */
    private List<PostInfo> convert(List<PostRelInfo> relList) {
        if (relList == null || relList.isEmpty()) {
            return null;
        }

        List<PostInfo> list = new ArrayList<>();
        for (PostRelInfo relInfo : relList) {
            PostInfo info = new PostInfo();
            info.id = relInfo.id;
            info.postType = relInfo.postType;
            info.subject = relInfo.subject;
            info.subject2 = relInfo.subject2;
            info.subject3 = relInfo.subject3;
            info.mainImg = relInfo.mainImg;
            info.shareUrl = relInfo.shareUrl;
            list.add(info);
        }
        return list;
    }
}
