// Stand-in for FlexibleAdapter 5.0 (eu.davidea:flexible-adapter), which is served only as an AndroidX build: the base
// class of the app's items. Subclasses supply the whole IFlexible contract.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH>
{
}
