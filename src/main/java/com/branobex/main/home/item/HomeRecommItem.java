/*
 * Renders one recommended post as a card in a home-screen FlexibleAdapter list. bindViewHolder
 * fills in the image, subject and feature-type label, picks a tap target from postType, and shows
 * or removes a spacer to the right of the card. The useGap flag is fixed at construction, so
 * whoever builds the list decides for each card whether a gap follows it. The holder finds its
 * views once per inflated layout.
 */
package com.branobex.main.home.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public class HomeRecommItem extends AbsItem<HomeRecommItem.ViewHolder>{

    private final Activity activity;
    private final RespHomePostDataModel model;
    /**
     * Whether the right-hand spacer is shown for this card.
     */
    private final boolean useGap;

    public HomeRecommItem(Activity activity, int pos, RespHomePostDataModel model, boolean useGap){
        super(pos);
        this.activity = activity;
        this.model = model;
        this.useGap = useGap;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        GlideUtil.draw(activity, model.mainImg, null, holder.itemImgView);
        holder.titleTextView.setText(model.subject);
        // featTypeStr is shown as given, and a null label leaves the TextView empty.
        holder.groupTextView.setText(model.featTypeStr);

        // Only postType 4 and 9999 get a click target; any other type clears the listener a
        // recycled card may still hold.
        if(model.postType == Skin10Constants.ITEM_TYPE_AESTHETICIAN) {
            // Aesthetician posts open their detail screen and massage posts open the massage
            // screen, both keyed by postId.
            holder.recommLayout.setOnClickListener((v) -> IntentUtil.goAestheDetail(activity, model.postId));
        }else if(model.postType == Skin10Constants.ITEM_TYPE_MASSAGE){
            holder.recommLayout.setOnClickListener((v) -> IntentUtil.goMassage(activity, model.postId));
        }else{
            holder.recommLayout.setOnClickListener(null);
        }

        // GONE removes the spacer from layout entirely, so a card without a gap takes up no extra
        // width.
        if(useGap)
            holder.rightGapLayout.setVisibility(View.VISIBLE);
        else
            holder.rightGapLayout.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_recommand;
    }

    public class ViewHolder extends FlexibleViewHolder{

        private final View recommLayout;
        private final ImageView itemImgView;
        private final TextView titleTextView;
        private final TextView groupTextView;
        private final View rightGapLayout;

        /**
         * Views are looked up once here and reused by every bind.
         */
        ViewHolder(View view, FlexibleAdapter adapter){
            super(view, adapter);
            recommLayout = view.findViewById(R.id.homeRecommLayout);
            itemImgView = view.findViewById(R.id.homeRecommItemImgView);
            titleTextView = view.findViewById(R.id.homeRecommItemTitleView);
            groupTextView = view.findViewById(R.id.homeRecommItemGroupTitleView);
            rightGapLayout = view.findViewById(R.id.homeRecommRightGapLayout);
        }
    }
}
