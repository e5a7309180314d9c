package com.branobex.main.post.aesthe.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.model.PostRelInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * 2개 섬네일 이미지가 있는 연관 항목(이미지, 타이틀)
 */
public class AestheRel2Item extends AbsItem<AestheRel2Item.ViewHolder> {
    private final Activity activity; // 컨텍스트 객체 참조
    /**
     * Slot 0 is the left cell and slot 1 the right. Either may be null.
     */
    private final PostRelInfo[] mInfos = new PostRelInfo[2]; // 게시물 정보 목록
    /**
     * 0 keeps the layout's own bottom margin. Only positive values replace it.
     */
    private int mMarginBottom = 0; // 타이틀 아래 여백

    /**
     * 생성자
     * @param position 리스트 상에서 위치
     * @param activity 컨텍스트 객체 참조
     * @param mInfoLeft 왼쪽 게시물 정보
     * @param mInfoRight 오른쪽 게시물 정보
     */
    public AestheRel2Item(final int position, final Activity activity, final PostRelInfo mInfoLeft,
                          final PostRelInfo mInfoRight) {
        super(position);

        this.activity = activity;
        mInfos[0] = mInfoLeft;
        mInfos[1] = mInfoRight;
    }

    /**
     * 타이틀 아래 여백을 지정
     * @param marginBottom 타이틀 아래 여백
     */
    public void setMarginBottom(final int marginBottom) {
        mMarginBottom = marginBottom;
    }

    //=====================================================================================
    // Base Class Implements
    //=====================================================================================
    @Override
    public ViewHolder createViewHolder(final View view, final FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final ViewHolder holder, final int position,
                               final List payloads) {
        // 바인드용 포지션을 저장한다.
        super.setBindPosition(position);

        if(mMarginBottom > 0) {
            // 타이틀과 갤러리 간의 여백을 지정한다.
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) holder.mTxtLeftTitle.getLayoutParams();

            // Edits the title's existing LayoutParams in place, keeping the left, top and right
            // margins.
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, mMarginBottom);
        } else {
            // A recycled holder gets the layout's own margin back.
            ((RelativeLayout.LayoutParams) holder.mTxtLeftTitle.getLayoutParams()).bottomMargin = holder.mTitleMarginBottom;
        }

        // Each side is bound only when its info is present, so a one-post row sets just the left
        // cell. The right cell is hidden (INVISIBLE keeps its space) when it has no info, so a
        // recycled holder shows nothing of an earlier right post.
        holder.mImgRight.setVisibility(mInfos[1] != null ? View.VISIBLE : View.INVISIBLE);
        holder.mTxtRightTitle.setVisibility(mInfos[1] != null ? View.VISIBLE : View.INVISIBLE);
        if(mInfos[0] != null) {
            // 왼쪽에 표시할 이미지
            GlideUtil.draw(activity, mInfos[0].mainImg, R.drawable.no_image, holder.mImgLeft);
            holder.mTxtLeftTitle.setText(mInfos[0].subject);
            // Only the image opens the aesthetician detail for that post id. The titles get no
            // click listener.
            holder.mImgLeft.setOnClickListener(v -> IntentUtil.goAestheDetail(activity, mInfos[0].id));
        }

        if(mInfos[1] != null) {
            // 오른쪽에 표시할 이미지
            GlideUtil.draw(activity, mInfos[1].mainImg, R.drawable.no_image, holder.mImgRight);
            holder.mTxtRightTitle.setText(mInfos[1].subject);
            holder.mImgRight.setOnClickListener(v -> IntentUtil.goAestheDetail(activity, mInfos[1].id));
        }
    }

    @Override
    public int getLayoutRes() {
        // This layout must contain the four ids looked up in ViewHolder.
        return R.layout.item_aesthe2_rel;
    }

    //=====================================================================================
    // ViewHolder Class Implements
    //=====================================================================================
    final class ViewHolder extends FlexibleViewHolder {
        final ImageView mImgLeft;
        final ImageView mImgRight;
        final TextView mTxtLeftTitle;
        final TextView mTxtRightTitle;
        final int mTitleMarginBottom; // 레이아웃의 타이틀 아래 여백

        ViewHolder(final View view, final FlexibleAdapter adapter) {
            super(view, adapter);

            mImgLeft = view.findViewById(R.id.img_selftip_left);
            mImgRight = view.findViewById(R.id.img_selftip_right);

            mTxtLeftTitle = view.findViewById(R.id.txt_selftip_left_title);
            mTxtRightTitle = view.findViewById(R.id.txt_selftip_right_title);
            mTitleMarginBottom = ((RelativeLayout.LayoutParams) mTxtLeftTitle.getLayoutParams()).bottomMargin;
        }
    }
}
