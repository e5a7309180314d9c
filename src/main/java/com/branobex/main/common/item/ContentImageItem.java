/*
 * Renders one post as a card with a large image and a title. Binding sets the title and loads the
 * main image center-cropped with R.drawable.no_image_notext passed to GlideUtil. It then resets
 * the card's plan-specific look and lets postType pick the click target: beauty detail,
 * aesthetician detail or 3-day plan detail. Plan cards also get a background color and hide the
 * hot text, and they show an in-progress badge while the plan is ongoing. Any other type is logged
 * and left without a click listener.
 */
package com.branobex.main.common.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ContentImageItem extends AbsItem<ContentImageItem.ViewHolder>
{
    private final Activity activity;
    private final PostInfo postInfo;

    public ContentImageItem(int index, Activity activity, PostInfo postInfo)
    {
        super(index);
        this.activity = activity;
        this.postInfo = postInfo;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads)
    {
        holder.contentTopTitle.setText(postInfo.subject);

        // Passes R.drawable.no_image_notext as the third argument, where Content2Item passes null.
        GlideUtil.drawCenterCrop(activity, postInfo.mainImg, R.drawable.no_image_notext, holder.contentTopImage);

        // A recycled holder may carry a plan's look, so the layout's background, badge and hot
        // text come back first. Only type 8 changes them; types 1 and 4 set just the click
        // listener.
        holder.contentTopImage.setBackground(null);
        holder.plan3ProgressImg.setVisibility(View.INVISIBLE);
        holder.contentHotText.setVisibility(View.VISIBLE);
        switch (postInfo.postType)
        {
            case Skin10Constants.ITEM_TYPE_SKINTALK: // 뷰티
                holder.contentLayout.setOnClickListener(v -> IntentUtil.goBeautyDetail(activity, postInfo.id, postInfo.shareUrl));
                break;

            case Skin10Constants.ITEM_TYPE_AESTHETICIAN: // 에스테틱
                holder.contentLayout.setOnClickListener(v -> IntentUtil.goAestheDetail(activity, postInfo.id));
                break;

            case Skin10Constants.ITEM_TYPE_3DAY_PLAN: // 플랜
                // Only plan cards get the color_e3 background; the next bind clears it again with
                // setBackground(null).
                holder.contentTopImage.setBackgroundColor(activity.getResources().getColor(R.color.color_e3));
                // The plan detail screen receives the id and subject, with null as the last
                // argument.
                holder.contentLayout.setOnClickListener(v -> IntentUtil.goPlan3Detail(activity, postInfo.id, postInfo.subject, null));
                // Of all postTypes, only an ongoing plan shows the progress badge.
                if(postInfo.ongoing)
                    holder.plan3ProgressImg.setVisibility(View.VISIBLE);
                else
                    holder.plan3ProgressImg.setVisibility(View.INVISIBLE);
                // Plan cards are the only ones that hide the hot text, which the reset above shows
                // again for every other type.
                holder.contentHotText.setVisibility(View.INVISIBLE);
                break;

            default:
                // Unknown types are logged, and the click listener a recycled holder may hold is
                // cleared.
                LogUtil.log(this.getClass(), "bindViewHolder", "준비되지 않은 타입. postType=" + postInfo.postType);
                holder.contentLayout.setOnClickListener(null);
                break;
        }
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_content_image;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        /**
         * The whole card is the click target, so a tap anywhere on it follows the listener chosen
         * by postType.
         */
        final RelativeLayout contentLayout;
        final ImageView plan3ProgressImg;   // 진행중 이미지
        final TextView contentHotText;
        final ImageView contentTopImage;
        final TextView contentTopTitle;

        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            contentLayout = view.findViewById(R.id.contentTopLayout);
            plan3ProgressImg = view.findViewById(R.id.plan3ProgressImg);
            contentHotText = view.findViewById(R.id.contentHotText);
            contentTopImage = view.findViewById(R.id.contentTopImage);
            contentTopTitle = view.findViewById(R.id.contentTopTitle);
        }
    }
}
