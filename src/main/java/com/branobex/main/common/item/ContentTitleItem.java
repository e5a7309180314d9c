/*
 * Section header row that shows one fixed text and, because it implements IHeader, FlexibleAdapter
 * can use it as a header for other rows. Binding first records the adapter position through
 * AbsItem and then sets the text.
 */
package com.branobex.main.common.item;

import android.view.View;
import android.widget.TextView;

import com.branobex.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ContentTitleItem extends AbsItem<ContentTitleItem.ViewHolder> implements IHeader<ContentTitleItem.ViewHolder>
{
    private final String mText;

    public ContentTitleItem(int index, String text)
    {
        super(index);
        mText = text;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter)
    {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads)
    {
        // Records the position so that getBindPosition reports where this header was last shown;
        // it returns -1 before the first bind.
        super.setBindPosition(position);

        holder.txtTitle.setText(mText);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_content_title;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        /**
         * Starts as null and is replaced in the constructor by the view with id txt_title.
         */
        TextView txtTitle		= null;

        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            txtTitle = view.findViewById(R.id.txt_title);
        }
    }
}
