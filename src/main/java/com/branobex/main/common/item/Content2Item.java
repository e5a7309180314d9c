/*
 * Renders one row holding two posts side by side, and the right post may be absent. Binding sets
 * each side's title from its subject and loads its main image center-cropped through GlideUtil. It
 * also attaches a click listener, chosen by postType, that opens the matching detail screen
 * through IntentUtil. A null right post makes the right half INVISIBLE, so it keeps its space in
 * the row. The activity given to the constructor serves both image loading and navigation.
 */
package com.branobex.main.common.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.model.PostInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class Content2Item extends AbsItem<Content2Item.ViewHolder>
{
    /**
     * Used as the Glide context and as the starting point for every detail screen opened from this
     * row.
     */
    private final Activity activity;
    private final PostInfo leftInfo;
    private final PostInfo rightInfo;

    public Content2Item(int index, Activity activity, PostInfo leftInfo, PostInfo rightInfo)
    {
        super(index);
        this.activity = activity;
        this.leftInfo = leftInfo;
        this.rightInfo = rightInfo;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads)
    {
        // 좌측
        setTitle(leftInfo, holder.leftTitle);
        // leftInfo is read without a null check, so it must always be present; only rightInfo may
        // be null.
        setMainImg(leftInfo.mainImg, holder.leftImage);
        setClickListener(leftInfo, holder.leftLayout);

        // 우측
        if(rightInfo == null)
            holder.rightLayout.setVisibility(View.INVISIBLE);
        else
        {
            // Visibility is restored explicitly because a holder recycled from a row without a
            // right post would still be INVISIBLE.
            holder.rightLayout.setVisibility(View.VISIBLE);
            setTitle(rightInfo, holder.rightTitle);
            setMainImg(rightInfo.mainImg, holder.rightImage);
            setClickListener(rightInfo, holder.rightLayout);
        }
    }

    private void setTitle(PostInfo postInfo, TextView view)
    {
        view.setText(postInfo.subject);
    }

    private void setMainImg(String mainImg, ImageView view)
    {
        // Passes null as the third argument of drawCenterCrop, where ContentImageItem passes
        // R.drawable.no_image_notext.
        GlideUtil.drawCenterCrop(activity, mainImg, null, view);
    }

    /**
     * Only postType 1 and 4 get a click listener. Any other type is logged and the listener a
     * recycled row may still hold is cleared.
     */
    private void setClickListener(PostInfo postInfo, LinearLayout linearLayout)
    {
        switch (postInfo.postType)
        {
            case Skin10Constants.ITEM_TYPE_SKINTALK: // 뷰티
                // The lambda captures the PostInfo bound now, so a click opens that post's id and
                // shareUrl even after the holder has been reused.
                linearLayout.setOnClickListener(v -> IntentUtil.goBeautyDetail(activity, postInfo.id, postInfo.shareUrl));
                break;

            case Skin10Constants.ITEM_TYPE_AESTHETICIAN: // 에스테틱
                linearLayout.setOnClickListener(v -> IntentUtil.goAestheDetail(activity, postInfo.id));
                break;

            default:
                LogUtil.log(this.getClass(), "bindViewHolder", "준비되지 않은 타입. postType=" + postInfo.postType);
                linearLayout.setOnClickListener(null);
                break;
        }

    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_content2;
    }

    /**
     * Looks up both halves' views once per inflated row, and each later bind writes into these
     * same views.
     */
    final class ViewHolder extends FlexibleViewHolder
    {
        final LinearLayout leftLayout;
        final ImageView leftImage;
        final TextView leftTitle;
        /**
         * The only half whose visibility bindViewHolder toggles; the left half is never hidden.
         */
        final LinearLayout rightLayout;
        final ImageView rightImage;
        final TextView rightTitle;

        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            leftLayout = view.findViewById(R.id.contentLeftLayout);
            leftImage = view.findViewById(R.id.contentLeftImg);
            leftTitle = view.findViewById(R.id.contentLeftTitle);

            rightLayout = view.findViewById(R.id.contentRightLayout);
            rightImage = view.findViewById(R.id.contentRightImg);
            rightTitle = view.findViewById(R.id.contentRightTitle);
        }
    }
}
