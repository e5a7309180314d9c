/*
 * Shows a note post below the header and footer that the base item binds: the main image, the text
 * folded to three lines with a tap to expand, and the comma-separated tags.
 */
package com.branobex.main.post.community.item;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.main.post.community.CommunityCommonActivity;
import com.branobex.main.post.community.listener.CommunityActionListener;
import com.branobex.model.PostInfo;
import com.branobex.util.GlideUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;

import me.gujun.android.taggroup.TagGroup;

public class CommunityNoteItem extends CommunityItem<CommunityNoteItem.ViewHolder> {
    private int mImgHeight = 0;

    public CommunityNoteItem(int bindPos, CommunityCommonActivity context, PostInfo postInfo, @Nullable CommunityActionListener listener) {
        super(bindPos, context, postInfo, listener);
        // Screen width in pixels, used as the image's minimum height so the image area is at least
        // as tall as the screen is wide.
        mImgHeight = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_community_note;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, int position) {
        holder.contentsImage.setMinimumHeight(mImgHeight);
        if (postInfo.mainImg != null) {
            // A case-sensitive .gif suffix picks the animated loader; other paths use the static
            // one with the no-image placeholder.
            if (postInfo.mainImg.endsWith(".gif")) {
                GlideUtil.drawGif(context, postInfo.mainImg, holder.contentsImage, -1);
            } else {
                GlideUtil.draw(context, postInfo.mainImg, R.drawable.no_image, holder.contentsImage);
            }
        } else
            GlideUtil.draw(context, R.drawable.no_image, holder.contentsImage);



        holder.contentsText.setText(postInfo.data);
        // The line count needs a laid-out TextView, so the check runs half a second after the text
        // is set; if there is still no layout, the line limit and the more link stay as they were.
        holder.contentsText.postDelayed(() -> {
            if (holder.contentsText.getLayout()!=null) {
                // Example: five lines of text fold to three and show the more link, while two
                // lines keep the link hidden.
                if (holder.contentsText.getLineCount() > 3) {
                    holder.moreText.setVisibility(View.VISIBLE);
                    holder.contentsText.setMaxLines(3);
                } else {
                    holder.moreText.setVisibility(View.GONE);
                    holder.contentsText.setMaxLines(100);
                }
            }
        }, 500);
        // Expanding sets the same 100-line cap that short text gets.
        holder.moreText.setOnClickListener(v -> {
            holder.contentsText.setMaxLines(100);
            holder.moreText.setVisibility(View.GONE);
        });

        int tagCount = 0;
        if (postInfo.tags != null) {
            ArrayList<String> tags = new ArrayList<>();
            // Blank entries are dropped and the rest trimmed, so "a, ,b " gives the two tags a and
            // b.
            String[] texts = postInfo.tags.split(",");
            for (String text : texts) {
                if (text.trim().length() > 0)
                    tags.add(text.trim());
            }

            tagCount = tags.size();
            if (tagCount > 0) {
                String[] tagArr = new String[tags.size()];
                holder.noteTagGroup.setTags(tags.toArray(tagArr));
            }
        }
        // The group is hidden whenever no tag remains, including when the tags field is null.
        if (tagCount > 0)
            holder.noteTagGroup.setVisibility(View.VISIBLE);
        else
            holder.noteTagGroup.setVisibility(View.GONE);
    }

    final class ViewHolder extends CommunityItem.CommunityViewHolder {
        final ImageView contentsImage;
        final TextView contentsText;
        final TextView moreText;
        final TagGroup noteTagGroup;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            contentsImage = (ImageView) view.findViewById(R.id.imgContext);
            contentsText = (TextView) view.findViewById(R.id.mTxtData);
            moreText = (TextView) view.findViewById(R.id.mTxtMore);
            noteTagGroup = (TagGroup) view.findViewById(R.id.tag_group);
        }
    }
}
