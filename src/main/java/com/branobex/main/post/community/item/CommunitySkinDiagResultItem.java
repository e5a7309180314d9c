/*
 * Shows a posted skin diagnosis result: the post image, pore and melanin levels as seek bars,
 * summary and diagnosis texts, up to three recommended products, and a detail section folded
 * behind a more link. The diagnosis comes from the SkinNoteResultInfo given at construction. The
 * shared header and footer are bound by the base item before this class's bindViewHolder runs, and
 * every bind resets the product slots and the folded section so a recycled holder shows only this
 * post.
 */
package com.branobex.main.post.community.item;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branobex.R;
import com.branobex.main.common.graph.CustomSeekBar;
import com.branobex.main.post.community.CommunityCommonActivity;
import com.branobex.main.post.community.listener.CommunityActionListener;
import com.branobex.model.PostInfo;
import com.branobex.model.SkinNoteResultInfo;
import com.branobex.util.GlideUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommunitySkinDiagResultItem extends CommunityItem<CommunitySkinDiagResultItem.ViewHolder> {
    /**
     * Dereferenced on every bind without a null check, so it must be non-null.
     */
    private final SkinNoteResultInfo diagInfo;

    public CommunitySkinDiagResultItem(int bindPos, CommunityCommonActivity context, PostInfo postInfo, SkinNoteResultInfo resultInfo, @Nullable CommunityActionListener listener) {
        super(bindPos, context, postInfo, listener);
        this.diagInfo = resultInfo;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_community_diag;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, int position) {
        GlideUtil.draw(context, postInfo.mainImg, R.drawable.no_image, holder.contentsImage);

        setSeekbarValue(holder.poresSeekbar, diagInfo.maxLevel, diagInfo.poresLevel);
        setSeekbarValue(holder.melanSeekbar, diagInfo.maxLevel, diagInfo.melanLevel);

        holder.summaryText.setText(diagInfo.summary);
        // Removes any line limit so the first diagnosis text shows in full.
        holder.diag0Text.setMaxLines(Integer.MAX_VALUE);
        holder.diag0Text.setText(diagInfo.diagText0);
        holder.diag1SubjText.setText(diagInfo.diagSubj1);
        holder.diag1Text.setText(diagInfo.diagText1);
        holder.diag2SubjText.setText(diagInfo.diagSubj2);
        holder.diag2Text.setText(diagInfo.diagText2);

        // A recycled holder may show an earlier post's products: every slot is emptied first.
        for (GoodsHolder goods : holder.goodsList) {
            Glide.with(context).clear(goods.goodsImage);
            goods.goodsText.setText(null);
        }
        List<SkinNoteResultInfo.RecommInfo> recommInfos = diagInfo.recommList;
        if (recommInfos!=null && !recommInfos.isEmpty()) {
            // Bounded by both lists, so recommendations beyond the three slots are ignored, and
            // with fewer the remaining slots stay empty from the clearing above. Example: two
            // recommendations fill slots 0 and 1, and slot 2 stays blank.
            for (int i=0; (i < recommInfos.size() && i < holder.goodsList.size()); i++) {
                SkinNoteResultInfo.RecommInfo recommInfo = recommInfos.get(i);
                GoodsHolder goods = holder.goodsList.get(i);
                Glide.with(context).load(recommInfo.img).into(goods.goodsImage);
                goods.goodsText.setText(recommInfo.name);
            }
        }

        // Folded again, as the layout starts, when a holder expanded for another post is reused.
        holder.communityDiagMoreLayout.setVisibility(View.GONE);
        holder.moreText.setVisibility(View.VISIBLE);
        // Expanding hides the more link; the section stays open until the next bind folds it.
        holder.moreText.setOnClickListener(v-> {
            holder.communityDiagMoreLayout.setVisibility(View.VISIBLE);
            holder.moreText.setVisibility(View.GONE);
        });
    }

    /**
     * Both values are shifted up by one and scaled by ten, so level 0 still shows one filled step.
     * Example: maxLevel 4 and level 2 give max 50 and progress 30.
     */
    private void setSeekbarValue(CustomSeekBar seekbar, int maxLevel ,int level) {
        seekbar.setMax((maxLevel+1)*10);
        seekbar.setProgress((level +1)*10);
    }

    /**
     * Pairs one product image with its name label.
     */
    final class GoodsHolder {
        final ImageView goodsImage;
        final TextView goodsText;

        GoodsHolder(ImageView imageView, TextView textView) {
            this.goodsImage = imageView;
            this.goodsText = textView;
        }
    }

    /**
     * Adds the diagnosis views to the shared header and footer views found by the base holder.
     */
    final class ViewHolder extends CommunityItem.CommunityViewHolder {
        final ImageView contentsImage;
        final CustomSeekBar poresSeekbar;
        final CustomSeekBar melanSeekbar;
        final TextView summaryText;
        final TextView diag0Text;
        final TextView moreText;
        final TextView diag1SubjText;
        final TextView diag1Text;
        final TextView diag2SubjText;
        final TextView diag2Text;
        /**
         * Three slots in layout order, first to third; the bind loop fills them by index.
         */
        final List<GoodsHolder> goodsList;
        final View communityDiagMoreLayout;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            contentsImage = (ImageView) view.findViewById(R.id.imgContext);
            poresSeekbar = (CustomSeekBar) view.findViewById(R.id.c_seekbar_pore);
            melanSeekbar = (CustomSeekBar) view.findViewById(R.id.c_seekbar_melanin);
            summaryText = (TextView) view.findViewById(R.id.diag_title);
            diag0Text = (TextView) view.findViewById(R.id.diag);
            moreText = (TextView) view.findViewById(R.id.diag_more);
            diag1SubjText = (TextView) view.findViewById(R.id.diag_title_2);
            diag1Text = (TextView) view.findViewById(R.id.diag_2);
            diag2SubjText = (TextView) view.findViewById(R.id.diag_title_3);
            diag2Text = (TextView) view.findViewById(R.id.diag_3);

            goodsList = new ArrayList<>();
            goodsList.add(new GoodsHolder((ImageView) view.findViewById(R.id.img_recommand_01),
                    (TextView) view.findViewById(R.id.text_recommand_01)));
            goodsList.add(new GoodsHolder((ImageView) view.findViewById(R.id.img_recommand_02),
                    (TextView) view.findViewById(R.id.text_recommand_02)));
            goodsList.add(new GoodsHolder((ImageView) view.findViewById(R.id.img_recommand_03),
                    (TextView) view.findViewById(R.id.text_recommand_03)));

            communityDiagMoreLayout = view.findViewById(R.id.communityDiagMoreLayout);
        }
    }


}
