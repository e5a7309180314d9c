/*
 * Binds one PostInfo into a search-result row through FlexibleAdapter: the adapter inflates
 * getLayoutRes, createViewHolder caches four views, and bindViewHolder fills them on each bind.
 * The text chosen depends on the post type. Community posts use the body in data, a converted
 * nickname and a formatted regdate. All other types use subject and the preformatted info string,
 * with the nickname view hidden.
 */
package com.branobex.main.search.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.model.PostInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class SearchResultItem extends AbsItem<SearchResultItem.ViewHolder> {
    /**
     * Final and set once in the constructor; bindViewHolder reads both on every bind.
     */
    private final Context mContext;
    private final PostInfo mPostInfo;

    public SearchResultItem(int index, Context context, PostInfo postInfo) {
        super(index);
        mContext = context;
        mPostInfo = postInfo;
    }

    public PostInfo getPostInfo() {
        return mPostInfo;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder vh, int position, List payloads) {
        super.setBindPosition(position);
        GlideUtil.drawCenterCrop(mContext, mPostInfo.mainImg, null, vh.imgView);
        // community posts (type 2) show the author and the post date
        if (mPostInfo.postType != Skin10Constants.ITEM_TYPE_COMMUNITY){
            // Non-community rows put the info string into the date view as it is, with no time
            // conversion.
            vh.subject.setText(mPostInfo.subject);
            vh.writeDate.setText(mPostInfo.info);
            // GONE rather than INVISIBLE, so the hidden nickname takes no space in the row.
            vh.nickName.setVisibility(View.GONE);
        } else {
            // Community rows show data in the subject view instead of subject.
            vh.subject.setText(mPostInfo.data);
            vh.nickName.setText(Utils.convertNickname(mPostInfo.userInfo));
            // Visibility has to be set back explicitly because a recycled holder may last have
            // bound a non-community row that hid this view.
            vh.nickName.setVisibility(View.VISIBLE);
            // regdate goes through Utils.convertTimeMills before display, unlike the info text
            // used in the other branch.
            vh.writeDate.setText(Utils.convertTimeMills(mPostInfo.regdate));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_search_result;
    }

    /**
     * Holds the four views looked up once per inflated row; the IDs must exist in
     * item_search_result, or the fields stay null and binding throws.
     */
    final class ViewHolder extends FlexibleViewHolder {

        private final ImageView imgView;
        private final TextView subject;
        private final TextView nickName;
        private final TextView writeDate;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            imgView = view.findViewById(R.id.searchImage);
            subject = view.findViewById(R.id.searchTitleText);
            nickName = view.findViewById(R.id.searchNicknameText);
            writeDate = view.findViewById(R.id.searchDateText);
        }

    }
}
