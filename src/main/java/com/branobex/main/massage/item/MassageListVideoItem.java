/*
 * Binds a bare image into a FlexibleAdapter row. bindViewHolder only loads mainImg into the
 * holder's single ImageView and sets no click listener, so a tap on the row does nothing here.
 */
package com.branobex.main.massage.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.util.GlideUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Video entry of the massage list. It shows only its image and opens nothing.
 */
public class MassageListVideoItem extends AbsItem<MassageListVideoItem.ViewHolder>
{
    private final Activity mActivity;
    private final String mMainImg;

    /**
     * The argument order differs from MassageListItem's constructor: the activity comes first and
     * the index second.
     */
    public MassageListVideoItem(Activity activity, int index, String mainImg)
    {
        super(index);

        mActivity = activity;
        mMainImg = mainImg;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads)
    {
        // This runs on every bind, so a recycled holder's old image is replaced by this item's
        // image.
        GlideUtil.drawCenterCrop(mActivity, mMainImg, R.drawable.no_image, holder.mImageView);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_massage_list_video;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        final ImageView mImageView;

        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            mImageView = view.findViewById(R.id.massageVideoImage);
        }
    }
}
