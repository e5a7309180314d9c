/*
 * Binds one PostInfo into a numbered list row through FlexibleAdapter. The adapter inflates the
 * layout named by getLayoutRes, createViewHolder looks up four views once, and bindViewHolder
 * fills them from the post on each bind. The image is loaded center-cropped through GlideUtil, the
 * numeric post type becomes a localized section title via getTypeString, and the row number is
 * getIndex() plus one. The Context and PostInfo given to the constructor are kept and read on
 * every bind.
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

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class SearchInitPopularItem extends AbsItem<SearchInitPopularItem.ViewHolder> {

    /**
     * Both fields are set only by the constructor and are dereferenced on every bind, so
     * bindViewHolder and getTypeString need them non-null.
     */
    private Context mContext = null;
    private PostInfo mPostInfo = null;


    public SearchInitPopularItem(int index, Context context, PostInfo postInfo) {
        super(index);
        mContext = context;
        mPostInfo = postInfo;
    }

    /**
     * Returns the same PostInfo instance passed to the constructor, so changes made through it
     * show on the next bind.
     */
    public PostInfo getPostInfo() {
        return mPostInfo;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // FlexibleAdapter passes in a view inflated from getLayoutRes(), which is why the
        // ViewHolder can find its child IDs in it.
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder viewHolder, int position, List payloads) {
        super.setBindPosition(position);

        GlideUtil.drawCenterCrop(mContext, mPostInfo.mainImg, null, viewHolder.mImgContent);

        viewHolder.mTxtType.setText(getTypeString(mPostInfo.postType));

        viewHolder.mTxtSubject.setText(mPostInfo.subject);

        // The empty-string concatenation turns the number into text, because TextView.setText(int)
        // would treat a bare int as a string resource ID; a getIndex() of 0 shows "1", 4 shows
        // "5".
        viewHolder.mTxtIndex.setText("" + (getIndex() + 1));
        // The subject doubles as the image's accessibility description, so screen readers announce
        // the post title for the picture.
        viewHolder.mImgContent.setContentDescription(mPostInfo.subject);
    }

    /**
     * Returns the section title for a post type, or null for an unknown type.
     */
    private String getTypeString(int postType) {
        String txt = null;
        // Each case compares against a compile-time constant from Skin10Constants and reads its
        // string through mContext, so a new post type needs both a case here and a string
        // resource.
        switch (postType) {
            case Skin10Constants.ITEM_TYPE_SKINTALK:
                txt = mContext.getString(R.string.title_beauty);
                break;
            case Skin10Constants.ITEM_TYPE_COMMUNITY:
                txt = mContext.getString(R.string.title_community);
                break;
            case Skin10Constants.ITEM_TYPE_AESTHETICIAN:
                txt = mContext.getString(R.string.title_aesthetician);
                break;
            case Skin10Constants.ITEM_TYPE_3DAY_PLAN:
                txt = mContext.getString(R.string.title_3day_plan);
                break;
        }

        return txt;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_search_init_popular;
    }

    /**
     * Caches the four child views so each bind skips the lookups; every ID must exist in
     * item_search_init_popular, since findViewById returns null for a missing one and the next
     * bind would then throw.
     */
    final class ViewHolder extends FlexibleViewHolder {

        final ImageView mImgContent;
        final TextView mTxtIndex;
        final TextView mTxtType;
        final TextView mTxtSubject;


        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            mImgContent = view.findViewById(R.id.img_bg);
            mTxtIndex = view.findViewById(R.id.txt_index);
            mTxtType = view.findViewById(R.id.txt_type);
            mTxtSubject = view.findViewById(R.id.txt_subject);

        }

    }
}
