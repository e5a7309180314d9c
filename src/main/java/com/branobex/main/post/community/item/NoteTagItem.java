package com.branobex.main.post.community.item;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.listener.TagClickListener;
import com.branobex.main.common.item.AbsItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * One tag of the note's horizontal tag list. A tap reports the opposite of the current state to
 * the listener, which decides the new state through setSelected; the index identifies the tag.
 */
public class NoteTagItem extends AbsItem<NoteTagItem.ViewHolder>
{
    private static final int COLOR_SELECTED = Color.BLACK;
    private static final int COLOR_NORMAL   = Color.GRAY;

    private final String           mTagText;
    private final TagClickListener mListener;
    private boolean                mSelected = false;

    public NoteTagItem(int index, String tagText, TagClickListener listener)
    {
        super(index);

        mTagText = tagText;
        mListener = listener;
    }

    public String getTagText()
    {
        return mTagText;
    }

    public void setSelected(boolean selected)
    {
        mSelected = selected;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads)
    {
        holder.mTagView.setText(mTagText);
        showSelected(holder.mTagView);

        holder.mTagView.setOnClickListener(v -> {
            mListener.onTagClick(getIndex(), !mSelected, mTagText);
            // The listener moves the item without a rebind, so the view shows the new state here.
            showSelected(holder.mTagView);
        });
    }

    private void showSelected(TextView view)
    {
        view.setSelected(mSelected);
        view.setTextColor(mSelected ? COLOR_SELECTED : COLOR_NORMAL);
        view.setTypeface(null, mSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_note_tag;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        final TextView mTagView;

        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            mTagView = view.findViewById(R.id.noteTagText);
        }
    }
}
