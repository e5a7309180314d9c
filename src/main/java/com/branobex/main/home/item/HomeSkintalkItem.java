/*
 * Renders one skin-talk post on the home screen. bindViewHolder builds Glide request options sized
 * from the screen width, loads the post image with them, sets the subject text and wires a tap to
 * the post's detail screen. The holder finds its three views once per inflated layout.
 */
package com.branobex.main.home.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.network.model.home.RespHomePostDataModel;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class HomeSkintalkItem extends AbsItem<HomeSkintalkItem.ViewHolder> {

    private final Activity activity;
    private final RespHomePostDataModel model;

    public HomeSkintalkItem(Activity activity, int pos, RespHomePostDataModel model){
        super(pos);
        this.activity = activity;
        this.model = model;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        // Half the screen width in pixels is used for both sides of the requested image. On a
        // 1080-pixel-wide screen the request is 540 by 540, center-cropped. The size is recomputed
        // on every bind, so a change in width takes effect on the next bind.
        int screenSize = activity.getResources().getDisplayMetrics().widthPixels / 2;
        RequestOptions requestOptions = GlideUtil.getRequestOptions(GlideUtil.MODE.CENTER_CROP, screenSize, screenSize);

        // Unlike the other home items, which pass null as the third argument, this call hands the
        // sized options to GlideUtil.draw.
        GlideUtil.draw(activity, model.mainImg, holder.homeSkintalkImage, requestOptions);
        holder.homeSkintalkText.setText(model.subject);
        // Only postType 1 opens the detail screen, with postId and shareUrl; other types clear the
        // listener a recycled cell may still hold.
        if(model.postType == Skin10Constants.ITEM_TYPE_SKINTALK)
            holder.homeSkintalkItemLayout.setOnClickListener((v) -> IntentUtil.goBeautyDetail(activity, model.postId, model.shareUrl));
        else
            holder.homeSkintalkItemLayout.setOnClickListener(null);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_skintalk;
    }

    public class ViewHolder extends FlexibleViewHolder{

        private final View homeSkintalkItemLayout;
        private final ImageView homeSkintalkImage;
        private final TextView homeSkintalkText;

        /**
         * Looked up once per inflated layout and reused by each bind.
         */
        ViewHolder(View view, FlexibleAdapter adapter){
            super(view, adapter);
            homeSkintalkItemLayout = view.findViewById(R.id.homeSkintalkItemLayout);
            homeSkintalkImage = view.findViewById(R.id.homeSkintalkImage);
            homeSkintalkText = view.findViewById(R.id.homeSkintalkText);
        }
    }
}
