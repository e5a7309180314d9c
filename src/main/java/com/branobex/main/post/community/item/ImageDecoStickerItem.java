package com.branobex.main.post.community.item;

import android.view.View;
import android.widget.ImageView;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.post.community.ImageDecoActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * One button of the sticker list. A tap hands the item's adapter position to the listener, which
 * marks the bound buttons and draws the sticker on the overlay. The cancel button (no sticker)
 * is the one shown selected at first.
 */
public class ImageDecoStickerItem extends AbsItem<ImageDecoStickerItem.ViewHolder>
{
    private static final float ALPHA_SELECTED   = 1.0f;
    private static final float ALPHA_UNSELECTED = 0.4f;

    private final int                                   mResButton;
    private final int                                   mResSticker;
    private final boolean                               mIsCancel;
    private final ImageDecoActivity.StickerSelectListener mListener;
    private boolean                                     mSelected;

    /**
     * The overlay view is drawn by the listener, so the item does not keep it.
     */
    public ImageDecoStickerItem(int index, int resButton, int resSticker, ImageView overlayImage, boolean isCancel,
                                ImageDecoActivity.StickerSelectListener listener)
    {
        super(index);

        mResButton = resButton;
        mResSticker = resSticker;
        mIsCancel = isCancel;
        mListener = listener;
        mSelected = isCancel;
    }

    public boolean isCancel()
    {
        return mIsCancel;
    }

    /**
     * The sticker drawable shown on the overlay, -1 for the cancel button.
     */
    public int getResSticker()
    {
        return mResSticker;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads)
    {
        holder.mBoundItem = this;
        holder.mButtonView.setImageResource(mResButton);

        if (mSelected)
        {
            holder.selected();
        } else
        {
            holder.unSelected();
        }

        holder.mButtonView.setOnClickListener(v -> mListener.selected(holder.getAdapterPosition()));
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_deco_sticker;
    }

    public final class ViewHolder extends FlexibleViewHolder
    {
        final ImageView      mButtonView;
        ImageDecoStickerItem mBoundItem = null;

        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            mButtonView = view.findViewById(R.id.decoStickerButton);
        }

        public void selected()
        {
            setSelectedState(true);
        }

        public void unSelected()
        {
            setSelectedState(false);
        }

        /**
         * The bound item keeps the state too, so a rebind shows the same choice.
         */
        private void setSelectedState(boolean selected)
        {
            if (mBoundItem != null)
            {
                mBoundItem.mSelected = selected;
            }

            mButtonView.setSelected(selected);
            mButtonView.setAlpha(selected ? ALPHA_SELECTED : ALPHA_UNSELECTED);
        }
    }
}
