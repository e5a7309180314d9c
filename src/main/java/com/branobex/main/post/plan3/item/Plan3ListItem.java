/*
 * Shows one plan3 post as a text row, putting the post's data in one view and its label, with
 * escaped line breaks expanded, in another. The PostInfo is fixed at construction and read on
 * every bind.
 */
package com.branobex.main.post.plan3.item;

import android.view.View;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.model.PostInfo;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class Plan3ListItem extends AbsItem<Plan3ListItem.ViewHolder> {

    private final PostInfo postInfo;

    public Plan3ListItem(final int position, final PostInfo postInfo) {
        super(position);
        this.postInfo = postInfo;
    }

    @Override
    public Plan3ListItem.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new Plan3ListItem.ViewHolder(view, adapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(FlexibleAdapter adapter, Plan3ListItem.ViewHolder holder, int position, List payloads) {
        // Stores the adapter position in the base item before filling the views.
        super.setBindPosition(position);
        holder.plan3DescText.setText(postInfo.data);
        // The regex "\\\\n" matches a literal backslash followed by n, so a label arriving as the
        // characters a\nb is shown with Skin10Constants.NEW_LINE between a and b.
        holder.plan3InfoText.setText(postInfo.label.replaceAll("\\\\n", Skin10Constants.NEW_LINE));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_plan3_list_text;
    }

    final class ViewHolder extends FlexibleViewHolder {

        final TextView plan3DescText;
        final TextView plan3InfoText;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            plan3DescText = view.findViewById(R.id.plan3DescText);
            plan3InfoText = view.findViewById(R.id.plan3InfoText);
        }
    }
}
