package com.branobex.main.post.plan3;

import android.os.Bundle;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.common.item.ContentImageItem;
import com.branobex.main.post.callback.PostListCallback;
import com.branobex.main.post.plan3.item.Plan3ListHistoryItem;
import com.branobex.main.post.plan3.item.Plan3ListItem;
import com.branobex.model.PostInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespPostListModel;
import com.branobex.template.CommonListActivity;
import com.branobex.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 3일 플랜 목록. The first page starts with the button to the user's plan history; each plan
 * (post type 8) shows as its image card followed by its description text.
 */
public class Plan3ListActivity extends CommonListActivity<RespPostListModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.processInflate(R.layout.activity_postlist, R.string.title_3day_plan);

        getData(0, pagingLimit);
    }

    @Override
    protected void getData(int offset, int limit) {
        Call<RespPostListModel> call = ServerApiService.getApi().getPostList(PrefUtil.getToken(this), 8, offset, limit);
        super.showProgressBar(true);
        call.enqueue(new PostListCallback(this, progressbar, offset));
    }

    /**
     * Returns how many plans the page held.
     */
    @Override
    public int processData(RespPostListModel response, boolean isLoadMoreMode) {
        if (response == null || response.data == null) {
            return 0;
        }

        if (!isLoadMoreMode) {
            adapter.clear();
        }

        List<AbsItem> items = new ArrayList<>();
        int position = adapter.getItemCount();
        if (!isLoadMoreMode) {
            items.add(new Plan3ListHistoryItem(position++, this));
        }

        List<PostInfo> postList = response.data;
        for (PostInfo postInfo : postList) {
            items.add(new ContentImageItem(position++, this, postInfo));
            items.add(new Plan3ListItem(position++, postInfo));
        }

        adapter.onLoadMoreComplete(items);
        return postList.size();
    }
}
