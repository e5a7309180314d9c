/*
 * Renders one bookmarked post as a square cell in a two-column grid. bindViewHolder sizes the cell
 * from the screen width, loads the post image, fills the category and subject, and shows the
 * bookmark state on the toggle button. A toggle press is only reported to the
 * MyMenuBookmarkClickListener along with the current state. A tap on the cell opens the post's
 * detail screen by type through viewTarget. The bookmark value 2 is shared by the constructor,
 * bindViewHolder and both setBookMarkState methods.
 */
package com.branobex.main.mymenu.item;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.branobex.R;
import com.branobex.listener.MyMenuBookmarkClickListener;
import com.branobex.listener.PostInfoListener;
import com.branobex.main.common.item.AbsItem;
import com.branobex.model.BookmarkInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class BookmarkItem extends AbsItem<BookmarkItem.ViewHolder> implements PostInfoListener {

    private final Activity activity;
    private final BookmarkInfo bookmarkInfo;
    private final MyMenuBookmarkClickListener listener;

    /**
     * Every post in this list is a bookmark, so the constructor forces the bookmarked state before
     * the first bind; a null info or post is left untouched.
     */
    public BookmarkItem(final int id, Activity context, final BookmarkInfo bookmarkInfo, MyMenuBookmarkClickListener listener) {
        super(id);
        this.activity = context;
        this.bookmarkInfo = bookmarkInfo;
        this.listener = listener;
        if (this.bookmarkInfo != null && this.bookmarkInfo.targetPost != null) {
            // 2: bookmarked
            this.bookmarkInfo.targetPost.bookmark = 2;
        }
    }

    @Override
    public void setBookMarkState(int state) {
        // Updates only the model; the toggle shows the new state on the next bind or through the
        // holder's own setBookMarkState.
        this.bookmarkInfo.targetPost.bookmark = state;
    }

    @Override
    public void setHeartState(int state, int count) {

    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_mymenu_bookmark;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final ViewHolder holder, final int position, List<Object> payloads) {
        // A null info leaves the recycled views as they are and sets no click handlers.
        if (bookmarkInfo == null) return;

        int pxWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Each column gets half the screen width. Example: on a 1080 px screen width is 540; with
        // a 2 px divider the cell is 538 px wide and 540 px tall, since the height uses the
        // undivided width.
        int width = pxWidth / 2;

        ViewGroup.LayoutParams imageParam = holder.bookmarkLayout.getLayoutParams();
        int mDividerHeight = Utils.convertDptoPx(activity, 0.5f);
        // Even positions are in the left column and get a right margin. Odd positions are in the
        // right column and get a left margin. Together they form the gap between the columns.
        // The other margin is cleared, since a recycled holder keeps the one from its last bind.
        if (position == 0 || ((position % 2) == 0)) {
            ((GridLayoutManager.LayoutParams) imageParam).rightMargin = mDividerHeight;
            ((GridLayoutManager.LayoutParams) imageParam).leftMargin = 0;
        } else {
            ((GridLayoutManager.LayoutParams) imageParam).leftMargin = mDividerHeight;
            ((GridLayoutManager.LayoutParams) imageParam).rightMargin = 0;
        }
        imageParam.width = width - mDividerHeight;
        imageParam.height = width;
        holder.bookmarkLayout.setLayoutParams(imageParam);

        // The image is requested center-cropped at the column width in both directions to fit the
        // square cell.
        RequestOptions options = GlideUtil.getRequestOptions(GlideUtil.MODE.CENTER_CROP, width, width);

        GlideUtil.draw(activity, bookmarkInfo.targetPost.mainImg, holder.targetImg, options);
        holder.categoryText.setText(getCategory(bookmarkInfo.targetPost.postType));
        holder.titleText.setText(bookmarkInfo.targetPost.subject);

        // The button is selected only for value 2. The press handler set below passes the position
        // captured at this bind and true while the post is bookmarked.
        holder.toggleBtn.setSelected(bookmarkInfo.targetPost.bookmark == 2);
        holder.toggleBtn.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onClickBookmarkStateChange(position, bookmarkInfo, (bookmarkInfo.targetPost.bookmark == 2));
            }
        });

        holder.bookmarkLayout.setOnClickListener((view) -> viewTarget());

    }

    private void viewTarget() {
        if (bookmarkInfo == null || bookmarkInfo.targetPost == null) return;

        // post types: 1 beauty, 2 community, 4 aesthetician, 8 3-day plan
        switch (bookmarkInfo.targetPost.postType) {
            case 1:
                IntentUtil.goBeautyDetail(activity, bookmarkInfo.targetPost.id, bookmarkInfo.targetPost.shareUrl);
                break;
            case 2:
                IntentUtil.goCommunityDetail(activity, bookmarkInfo.targetPost.id);
                break;
            case 4:
                IntentUtil.goAestheDetail(activity, bookmarkInfo.targetPost.id);
                break;
            case 8:
                IntentUtil.goPlan3Detail(activity, bookmarkInfo.targetPost.id, bookmarkInfo.targetPost.subject, null);
                break;
            default:
                break;
        }
    }

    /**
     * Types 1, 2 and 4 get their own titles; every other value, including 8, falls to the 3-day
     * plan title.
     */
    private String getCategory(int postType) {
        String category = "";
        switch (postType) {
            case 1:
                category = activity.getString(R.string.title_beauty);
                break;
            case 2:
                category = activity.getString(R.string.title_community);
                break;
            case 4:
                category = activity.getString(R.string.title_aesthetician);
                break;
            default:
                category = activity.getString(R.string.title_3day_plan);
                break;
        }
        return category;
    }

    class ViewHolder extends FlexibleViewHolder implements PostInfoListener {

        final View bookmarkLayout;
        final ImageView targetImg;
        final ImageButton toggleBtn;
        final TextView categoryText;
        final TextView titleText;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            bookmarkLayout = view.findViewById(R.id.bookmarkLayout);
            targetImg = view.findViewById(R.id.targetImg);
            toggleBtn = view.findViewById(R.id.toggleBtn);
            categoryText = view.findViewById(R.id.categoryText);
            titleText = view.findViewById(R.id.titleText);
        }

        @Override
        public void setBookMarkState(int state) {
            // Changes the button state on a bound view without rebinding the item.
            toggleBtn.setSelected(state == 2);
        }

        @Override
        public void setHeartState(int state, int count) {

        }
    }
}
