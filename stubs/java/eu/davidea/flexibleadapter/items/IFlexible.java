// Stand-in for FlexibleAdapter 5.0 (eu.davidea:flexible-adapter), which is served only as an AndroidX build: the
// item contract. An item names its layout, which is also its view type, makes the holder for a view inflated from
// that layout and binds itself to a holder.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public interface IFlexible<VH extends RecyclerView.ViewHolder>
{
    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter);

    void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads);
}
