/*
 * Renders one event banner on the home screen. bindViewHolder loads the event image into the
 * holder's single ImageView and decides whether tapping it opens the event page in a web view. The
 * holder finds that image view once, when its layout is inflated.
 */
package com.branobex.main.home.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.network.model.home.RespHomeEventModel;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class HomeEventItem extends AbsItem<HomeEventItem.ViewHolder> {

    private final Activity activity;
    private final RespHomeEventModel model;

    public HomeEventItem(Activity activity, int pos, RespHomeEventModel model){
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
        // The image is loaded again on every bind, because a recycled holder may still show
        // another event's banner.
        GlideUtil.drawCenterCrop(activity, model.mainImg, null, holder.homeEventImgView);
        // The image gets a click listener only when shareUrl is non-empty; the subject is passed
        // along with the URL. Otherwise the listener a recycled banner may still hold is cleared.
        if(!Utils.isEmptyString(model.shareUrl))
            holder.homeEventImgView.setOnClickListener((v) -> IntentUtil.goEventWebview(activity, model.subject, model.shareUrl));
        else
            holder.homeEventImgView.setOnClickListener(null);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_event;
    }

    public class ViewHolder extends FlexibleViewHolder{

        private final ImageView homeEventImgView;

        /**
         * Finds the banner image once per inflated layout, and each bind draws into it.
         */
        ViewHolder(View view, FlexibleAdapter adapter){
            super(view, adapter);
            homeEventImgView = view.findViewById(R.id.homeEventImgView);
        }
    }
}
