// Stand-in for FlexibleAdapter 5.0 (eu.davidea:flexible-adapter), which is served only as an AndroidX build: a small
// adapter on android.support's RecyclerView with the members this app calls. Items are IFlexible; an item's layout
// is its view type, and the last item added for a type makes the holders of that type. Endless scroll: once a
// listener and a progress item are set, binding the last item appends the progress item and asks the listener for
// more; onLoadMoreComplete takes the progress item away and appends the new page, and an empty page ends the
// endless scroll.
package eu.davidea.flexibleadapter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface OnItemClickListener
    {
        /**
         * Called when the root view of the item at position is clicked. The result would switch
         * on the item's activated state in a selection mode; this stand-in has none and ignores it.
         */
        boolean onItemClick(View view, int position);
    }

    public interface EndlessScrollListener
    {
        /**
         * Called when onLoadMoreComplete receives no items: the endless scroll has stopped.
         */
        void noMoreLoad(int newItemsSize);

        /**
         * Called when the last item has been bound and the progress item is shown. lastPosition is
         * the position of the last item before the progress item, currentPage the number of pages
         * appended so far by onLoadMoreComplete.
         */
        void onLoadMore(int lastPosition, int currentPage);
    }

    public OnItemClickListener mItemClickListener;

    private final List<T> mItems = new ArrayList<>();
    private final SparseArray<T> mTypeItems = new SparseArray<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private EndlessScrollListener mEndlessScrollListener;
    private T mProgressItem;
    private boolean mEndlessLoading = false;
    private int mEndlessPage = 0;

    public FlexibleAdapter(@Nullable List<T> items)
    {
        this(items, null);
    }

    /**
     * listeners is any object; it is taken as the item click listener when it is one.
     */
    public FlexibleAdapter(@Nullable List<T> items, @Nullable Object listeners)
    {
        if (items != null)
        {
            mItems.addAll(items);
        }

        if (listeners instanceof OnItemClickListener)
        {
            mItemClickListener = (OnItemClickListener) listeners;
        }
    }

    /**
     * stableIds is accepted and not used: this stand-in reports no stable ids.
     */
    public FlexibleAdapter(@Nullable List<T> items, @Nullable Object listeners, boolean stableIds)
    {
        this(items, listeners);
    }

    //=====================================================================================
    // Items
    //=====================================================================================
    @Nullable
    public T getItem(int position)
    {
        if (position < 0 || position >= mItems.size())
        {
            return null;
        }

        return mItems.get(position);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    public void addItem(@NonNull T item)
    {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    public void moveItem(int fromPosition, int toPosition)
    {
        T item = mItems.remove(fromPosition);
        mItems.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes every item, the progress item included, and resets the endless page count.
     */
    public void clear()
    {
        mItems.clear();
        mEndlessLoading = false;
        mEndlessPage = 0;
        notifyDataSetChanged();
    }

    //=====================================================================================
    // Endless scroll
    //=====================================================================================
    public void setEndlessScrollListener(@Nullable EndlessScrollListener listener, @Nullable T progressItem)
    {
        mEndlessScrollListener = listener;
        setEndlessProgressItem(progressItem);
    }

    /**
     * A null item ends the endless scroll and takes away a progress item that is shown.
     */
    public void setEndlessProgressItem(@Nullable T progressItem)
    {
        if (progressItem == null)
        {
            hideProgressItem();
            mEndlessLoading = false;
        }

        mProgressItem = progressItem;
    }

    /**
     * Takes the progress item away and appends newItems. A null or empty list means there is
     * nothing more to load: the endless scroll stops and the listener's noMoreLoad is called.
     */
    public void onLoadMoreComplete(@Nullable List<T> newItems)
    {
        hideProgressItem();
        mEndlessLoading = false;

        if (newItems == null || newItems.isEmpty())
        {
            mProgressItem = null;

            if (mEndlessScrollListener != null)
            {
                mEndlessScrollListener.noMoreLoad(0);
            }
            return;
        }

        int start = mItems.size();
        mItems.addAll(newItems);
        mEndlessPage++;
        notifyItemRangeInserted(start, newItems.size());
    }

    private void hideProgressItem()
    {
        for (int i = mItems.size() - 1; i >= 0; i--)
        {
            if (mItems.get(i) == mProgressItem)
            {
                mItems.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Runs after the binding layout pass, since the adapter may not change while it binds.
     */
    private void showProgressItem()
    {
        // clear() or setEndlessProgressItem(null) may have come in between.
        if (!mEndlessLoading || mProgressItem == null || mEndlessScrollListener == null)
        {
            mEndlessLoading = false;
            return;
        }

        int lastPosition = mItems.size() - 1;
        mItems.add(mProgressItem);
        notifyItemInserted(mItems.size() - 1);

        mEndlessScrollListener.onLoadMore(lastPosition, mEndlessPage);
    }

    //=====================================================================================
    // RecyclerView.Adapter
    //=====================================================================================
    @Override
    public int getItemViewType(int position)
    {
        T item = mItems.get(position);
        int viewType = item.getLayoutRes();
        mTypeItems.put(viewType, item);
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return mTypeItems.get(viewType).createViewHolder(view, (FlexibleAdapter<IFlexible>) this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads)
    {
        T item = mItems.get(position);
        item.bindViewHolder((FlexibleAdapter<IFlexible>) this, holder, position, payloads);

        if (mEndlessScrollListener != null && mProgressItem != null && !mEndlessLoading
                && item != mProgressItem && position == mItems.size() - 1)
        {
            mEndlessLoading = true;
            mHandler.post(this::showProgressItem);
        }
    }
}
