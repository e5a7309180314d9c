package com.branobex.main.post.plan3;

import android.os.Bundle;

import com.branobex.R;
import com.branobex.Skin10Constants;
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

/**
 * 3일 플랜 목록 (사이드메뉴의 마이 프로그램). The first page starts with the row to the user's plan
 * history; each plan (post type 8) shows as its image card, which opens the plan, followed by its
 * description text.
 */
public class Plan3ListActivity extends CommonListActivity<RespPostListModel>
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.processInflate(R.layout.activity_postlist, R.string.title_3day_plan);

        getData(0, pagingLimit);
    }

    @Override
    protected void getData(int offset, int limit)
    {
        showProgressBar(true);
        ServerApiService.getApi().getPostList(PrefUtil.getToken(this), Skin10Constants.ITEM_TYPE_3DAY_PLAN, offset, limit)
                .enqueue(new PostListCallback(this, progressbar, offset));
    }

    /**
     * @return how many plans the page held
     */
    @Override
    protected int processData(RespPostListModel response, boolean isLoadMore)
    {
        if (response.data == null)
        {
            return 0;
        }

        if (!isLoadMore)
        {
            adapter.clear();
        }

        List<AbsItem> items = new ArrayList<>();
        int index = adapter.getItemCount();
        if (!isLoadMore)
        {
            items.add(new Plan3ListHistoryItem(index++, this));
        }

        for (PostInfo postInfo : response.data)
        {
            items.add(new ContentImageItem(index++, this, postInfo));
            items.add(new Plan3ListItem(index++, postInfo));
        }

        adapter.onLoadMoreComplete(items);
        return response.data.size();
    }
}
