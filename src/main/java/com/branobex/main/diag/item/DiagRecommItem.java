/*
 * Binds one recommended post from a RespHomePostDataModel into a list row managed by
 * FlexibleAdapter. The adapter inflates the layout from getLayoutRes, and createViewHolder looks
 * up the row's views once. bindViewHolder fills those views and wires the click target each time
 * the row is shown. The activity is kept to load the image and to start the detail screens.
 */
package com.branobex.main.diag.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.network.model.home.RespHomePostDataModel;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Flexible-adapter row for one recommended post. It shows the main image, the subject and the
 * feature label, and passes its index to AbsItem.
 */
public class DiagRecommItem extends AbsItem<DiagRecommItem.ViewHolder> {

    private final Activity activity;
    private final RespHomePostDataModel model;

    /**
     * The index goes only to the AbsItem constructor; the activity and model are held for the
     * item's life and read on every bind.
     */
    public DiagRecommItem(Activity activity, int index, RespHomePostDataModel model) {
        super(index);
        this.activity = activity;
        this.model = model;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * A click listener is set on the row only for postType 4 and 9999. Each one opens its screen
     * with model.postId, and any other type clears the listener a recycled holder may still have.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, ViewHolder viewHolder, int i, List<Object> list) {
        GlideUtil.drawCenterCrop(
                activity,
                model.mainImg,
                R.drawable.no_image,
                viewHolder.itemImgView
        );

        // Both text views are set on every bind, since a recycled holder still shows the previous
        // post's text.
        viewHolder.titleTextView.setText(model.subject);
        viewHolder.groupTextView.setText(model.featTypeStr);

        if (model.postType == 4) {
            viewHolder.recommLayout.setOnClickListener(v -> {
                IntentUtil.goAestheDetail(activity, model.postId);
            });
        }
        else if (model.postType == 9999) {
            viewHolder.recommLayout.setOnClickListener(v -> {
                IntentUtil.goMassage(activity, model.postId);
            });
        }
        else {
            viewHolder.recommLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_diag_recommand;
    }

    /**
     * Non-static, so it is built inside the item; its four views are looked up once per inflated
     * row and reused on later binds.
     */
    public class ViewHolder extends FlexibleViewHolder {

        private final LinearLayout recommLayout;
        private final ImageView itemImgView;
        private final TextView titleTextView;
        private final TextView groupTextView;

        ViewHolder(View view, FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);

            // The casts assume these ids are a LinearLayout, an ImageView and two TextViews in
            // item_diag_recommand; any other view type there throws ClassCastException here.
            recommLayout = (LinearLayout) view.findViewById(R.id.diagRecommLayout);
            itemImgView = (ImageView) view.findViewById(R.id.diagRecommImageView);
            titleTextView = (TextView) view.findViewById(R.id.diagRecommTitleTextView);
            groupTextView = (TextView) view.findViewById(R.id.diagRecommGroupTextView);
        }
    }
}
