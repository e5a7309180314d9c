/*
 * Binds one ARMassageInfo into a FlexibleAdapter row. createViewHolder makes a holder that finds
 * the row's three views once, and bindViewHolder fills them from the info and sets the row's click
 * handler. The activity given to the constructor is used both for the image load and for opening
 * the guide.
 */
package com.branobex.main.massage.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.model.ARMassageInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * One AR massage of the list: its image, title and time. A tap opens the massage guide.
 */
public class MassageListItem extends AbsItem<MassageListItem.ViewHolder>
{
    private final Activity mActivity;
    private final ARMassageInfo mMassageInfo;

    /**
     * The index goes to AbsItem unchanged, and the info is kept by reference, so later changes to
     * it show on the next bind.
     */
    public MassageListItem(int index, Activity activity, ARMassageInfo massageInfo)
    {
        super(index);

        mActivity = activity;
        mMassageInfo = massageInfo;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new ViewHolder(view, adapter);
    }

    /**
     * A recycled holder may still show another item, so every bind sets all three views and
     * replaces the click listener.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads)
    {
        GlideUtil.drawCenterCrop(mActivity, mMassageInfo.mainImg, R.drawable.no_image, holder.mImageView);
        holder.mTitleView.setText(mMassageInfo.title);
        // Same wording as the guide screen's time line.
        holder.mTimeView.setText("소요시간: " + mMassageInfo.massageTime + "초");

        // goMassage asks a logged-out user to log in first.
        holder.itemView.setOnClickListener(v -> IntentUtil.goMassage(mActivity, mMassageInfo.massageId));
    }

    /**
     * The layout must contain the three ids that ViewHolder looks up.
     */
    @Override
    public int getLayoutRes()
    {
        return R.layout.item_massage_list;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        final ImageView mImageView;
        final TextView mTitleView;
        final TextView mTimeView;

        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            mImageView = view.findViewById(R.id.massageListImage);
            mTitleView = view.findViewById(R.id.massageListTitle);
            mTimeView = view.findViewById(R.id.massageListTime);
        }
    }
}
