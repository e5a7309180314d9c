// Stand-in for FlexibleAdapter 5.0 (eu.davidea:flexible-adapter), which is served only as an AndroidX build: the
// holder base class. A click on the item's root view goes to the adapter's mItemClickListener with the holder's
// adapter position.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter)
    {
        super(view);

        mAdapter = adapter;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int position = getAdapterPosition();

        // The listener may be set after the holder is made, so it is read at click time.
        if (mAdapter.mItemClickListener != null && position != RecyclerView.NO_POSITION)
        {
            mAdapter.mItemClickListener.onItemClick(view, position);
        }
    }
}
