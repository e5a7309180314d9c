/*
 * Shows the logged-in user's bookmarks as a two-column grid and lets each item toggle its bookmark
 * on the server. onCreate loads the first page, and getData sends a paged request whose
 * CommonListCallback result comes back to processData. Item clicks arrive through
 * MyMenuBookmarkClickListener, and the set or unset request is handled by BookmarkActionCallback.
 * The adapter, recyclerView, progressbar and pagingLimit come from CommonListActivity.
 */
package com.branobex.main.mymenu;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.listener.MyMenuBookmarkClickListener;
import com.branobex.listener.PostInfoListener;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.mymenu.item.BookmarkItem;
import com.branobex.main.post.callback.BookmarkActionCallback;
import com.branobex.model.BookmarkInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespBookmarkListModel;
import com.branobex.network.model.RespBookmarkModel;
import com.branobex.template.CommonListActivity;
import com.branobex.template.CommonListCallback;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BookmarkActivity extends CommonListActivity<RespBookmarkListModel> implements MyMenuBookmarkClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.processInflate(R.layout.activity_postlist, R.string.title_bookmark);

        recyclerView.setLayoutManager(new SmoothScrollGridLayoutManager(this, 2));

        // The first page is requested from offset 0 with the template's page size.
        getData(0, pagingLimit);
    }

    @Override
    protected void getData(int loadFrom, int loadCount) {
        // The login token is sent with every request. The progress bar is shown before enqueueing,
        // and loadFrom is handed to the callback with it.
        Call<RespBookmarkListModel> call = ServerApiService.getApi().getBookmarkList(PrefUtil.getLoginToken(this),
                loadFrom, loadCount);
        showProgressBar(true);
        call.enqueue(new BookmarkCallback(this, progressbar, loadFrom));
    }

    @Override
    public int processData(RespBookmarkListModel model, boolean isLoadMore) {
        // A null or empty data list shows the empty screen and reports zero items, whether or not
        // this was a load-more request.
        if (model.data == null || model.data.isEmpty()) {
            super.showEmptyData(R.string.bookmark_empty_title, R.string.bookmark_empty_desc);

            return 0;
        }

        // Existing items are cleared only when isLoadMore is false. When it is true, the new page
        // is appended to them.
        if (!isLoadMore) {
            adapter.clear();
        }

        ArrayList<AbsItem> items = new ArrayList<>();

        List<BookmarkInfo> bookmarks = model.data;
        int itemCount = 0;
        int totalCount = bookmarks.size();
        // Each BookmarkItem gets its index within this page, starting at 0, and this activity as
        // its click listener.
        for (int i=0;i<totalCount;i++) {
            itemCount++;
            items.add(new BookmarkItem(i, this, bookmarks.get(i), this));
        }

        // The page is handed to the adapter in one batch. The returned count tells the template
        // how many rows this page added.
        adapter.onLoadMoreComplete(items);

        return itemCount;
    }

    @Override
    public void onClickBookmarkStateChange(int position, BookmarkInfo bookmarkInfo, boolean currentBookmarked) {
        LogUtil.log(getClass(), "onClickBookmarkStateChange", "북마크 눌러짐 : bookmarked=" + currentBookmarked + ", index=" + position);
        // A negative position yields null for both the item and the view holder, so the method
        // returns without a request. Both are cast to PostInfoListener so BookmarkActionCallback
        // can update the model and the visible row.
        PostInfoListener postItem = position < 0 ? null : (PostInfoListener) adapter.getItem(position);
        PostInfoListener postView = position < 0 ? null : (PostInfoListener) recyclerView.findViewHolderForAdapterPosition(position);

        if (postItem == null && postView == null) return;

        // The request inverts the current state: an already bookmarked post sends "unset",
        // otherwise "set". The target post id is sent as a string.
        String action = currentBookmarked ? "unset" : "set";
        Call<RespBookmarkModel> call = ServerApiService.getApi().setBookmark(PrefUtil.getLoginToken(this), String.valueOf(bookmarkInfo.targetPost.id), action);
        showProgressBar(true);
        call.enqueue(new BookmarkActionCallback(this, progressbar, postItem, postView));
    }

    /**
     * Adds nothing to CommonListCallback; it only fixes the generic types to this activity and its
     * response model.
     */
    class BookmarkCallback extends CommonListCallback<BookmarkActivity, RespBookmarkListModel> {
        BookmarkCallback(BookmarkActivity context, ProgressBar progress, int loadFrom) {
            super(context, progress, loadFrom);
        }
    }
}
