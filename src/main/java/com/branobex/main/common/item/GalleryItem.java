/*
 * Grid cell for picking pictures. The cell at adapter position 0 shows the camera-roll icon on a
 * colored background, and every other cell loads a local thumbnail file. Every request asks
 * GlideUtil for a center-cropped square one third of the screen width wide. The data path is never
 * used for drawing and is only handed back through getDataPath.
 */
package com.branobex.main.common.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.branobex.R;
import com.branobex.util.GlideUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class GalleryItem extends AbsItem<GalleryItem.ViewHolder>
{
    private final Context mContext;
    private String        mThumbnailPath            = null;
    /**
     * Never read during binding; it is only returned by getDataPath.
     */
    private String        mDataPath                 = null;

    public GalleryItem(int index, Context context, String thumbnailPath, String dataPath)
    {
        super(index);

        mContext = context;
        mThumbnailPath = thumbnailPath;
        mDataPath = dataPath;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter)
    {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads)
    {
        super.setBindPosition(position);

        // Integer division gives a square target, so a 1080-pixel-wide display requests 360x360
        // and a 1000-pixel one requests 333x333.
        int w = mContext.getResources().getDisplayMetrics().widthPixels / 3;
        RequestOptions requestOptions = GlideUtil.getRequestOptions(GlideUtil.MODE.CENTER_CROP, w, w);

        // Chosen by adapter position, not by index, so whichever item is bound first shows the
        // icon and its paths are ignored.
        if (position == 0) // 카메라 롤
        {
            holder.mImageView.setBackgroundColor(mContext.getResources().getColor(R.color.myskin_cameraroll_bg));

            GlideUtil.draw(mContext, R.drawable.cameraroll_icon, holder.mImageView, requestOptions);
        } else
        {
            final String url = "file://" + mThumbnailPath;
            GlideUtil.draw(mContext, url, holder.mImageView, requestOptions);
        }
    }

    public String getDataPath()
    {
        return mDataPath;
    }

    @Override public int getLayoutRes()
    {
        return R.layout.item_gallery;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        final ImageView mImageView;

        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            mImageView = view.findViewById(R.id.imageView);
        }
    }
}
