/*
 * Renders one community post as a row in a FlexibleAdapter list on the home screen. The adapter
 * calls createViewHolder once per inflated item_home_community layout, then bindViewHolder each
 * time a holder is attached to this item. Every bind therefore sets each view's state explicitly
 * instead of relying on what a recycled holder showed before. The activity is kept for image
 * loading and for opening the detail screen when the row is tapped.
 */
package com.branobex.main.home.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.network.model.home.RespHomeCommunityModel;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class HomeCommunityItem extends AbsItem<HomeCommunityItem.ViewHolder> {

    private final Activity activity;
    private final RespHomeCommunityModel model;
    /**
     * True for the final row of the section; it hides the divider under this row.
     */
    private final boolean bLast;

    public HomeCommunityItem(Activity activity, int pos, RespHomeCommunityModel model, boolean bLast){
        super(pos);
        this.activity = activity;
        this.model = model;
        this.bLast = bLast;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        GlideUtil.drawCenterCrop(activity, model.mainImg, null, holder.mainImgView);
        holder.titleTextView.setText(model.subject);
        holder.nickNameTextView.setText(model.nickName);
        holder.likeCntTextView.setText(String.format("%d", model.likeCount));
        // The filled heart appears only when likeType equals HEART_DONE, and any other value falls
        // to the outline icon. Both branches set the image, so a recycled holder never keeps the
        // previous post's like state.
        if(model.likeType == Skin10Constants.HEART_DONE)
            holder.likeImageView.setImageResource(R.drawable.ic_like_pre);
        else
            holder.likeImageView.setImageResource(R.drawable.ic_like_nor);

        // INVISIBLE rather than GONE keeps the divider's space, so the last row has the same
        // height as the others.
        if(bLast)
            holder.underlineView.setVisibility(View.INVISIBLE);
        else
            holder.underlineView.setVisibility(View.VISIBLE);
        // The lambda captures this item's model, so rebinding a recycled holder replaces the
        // listener with one for the new post.
        holder.homeCommItemLayout.setOnClickListener(view -> IntentUtil.goCommunityDetail(activity, model.postId));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_community;
    }

    public class ViewHolder extends FlexibleViewHolder{

        private final View homeCommItemLayout;
        private final ImageView mainImgView;
        private final TextView titleTextView;
        private final TextView nickNameTextView;
        private final ImageView likeImageView;
        private final TextView likeCntTextView;
        private final View underlineView;

        /**
         * Looks up each child view once per inflated layout, and later binds reuse these
         * references.
         */
        ViewHolder(View view, FlexibleAdapter adapter){
            super(view, adapter);
            homeCommItemLayout = view.findViewById(R.id.homeCommItemLayout);
            mainImgView = view.findViewById(R.id.homeCommImageView);
            titleTextView = view.findViewById(R.id.homeCommTitleTextView);
            nickNameTextView = view.findViewById(R.id.homeCommNickname);
            likeImageView = view.findViewById(R.id.homeCommLikeImgView);
            likeCntTextView = view.findViewById(R.id.homeCommLikeCntTextView);

            underlineView = view.findViewById(R.id.homeCommUnderlineView);
        }
    }
}
