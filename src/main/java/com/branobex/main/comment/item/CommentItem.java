/*
 * Binds one comment into a FlexibleAdapter row. The text view shows the author's nickname in bold
 * and color, then the comment body with every @mention colored, and the time line is formatted
 * from the comment's registration value. Rows with no author info hide the reply and action
 * buttons. Other rows show a reply button, plus a delete button for the signed-in user's own
 * comment or a report button for anyone else's. Each button calls the optional
 * CommentClickListener with this item's index, one of the three type constants and the comment.
 */
package com.branobex.main.comment.item;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.listener.CommentClickListener;
import com.branobex.main.common.item.AbsItem;
import com.branobex.model.CommentInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentItem extends AbsItem<CommentItem.ViewHolder> {
    /**
     * Type codes passed to CommentClickListener.onClickComment to tell which button was tapped.
     */
    public static final int COMMENT_REPLY_TYPE = 1;
    public static final int COMMENT_DELETE_TYPE = 2;
    public static final int COMMENT_REPORT_TYPE = 3;

    /**
     * Matches an @ followed by one or more characters from the class: ASCII letters, digits,
     * underscore, and the escaped Unicode ranges and characters listed. The match includes the @
     * itself, so the colored span covers it.
     */
    private static final String MENTION_PATTERN = "@([A-Za-z0-9_\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+)";
    private final Context mContext;
    private final String userNickname;
    private final CommentInfo commentInfo;
    private final CommentClickListener mClickListener;

    /**
     * The index is handed to the base item and comes back from getIndex() in every click callback;
     * with a null listener, taps do nothing.
     */
    public CommentItem(Context context, int index, CommentInfo commentInfo, @Nullable CommentClickListener listener) {
        super(index);
        mContext = context;
        this.commentInfo = commentInfo;
        mClickListener = listener;
        this.userNickname = PrefUtil.getNickName(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_comment;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        super.setBindPosition(position);

        if (commentInfo.userInfo != null) {
            GlideUtil.drawCircle(mContext, commentInfo.userInfo.profilepath, R.drawable.profile_noimage, holder.profileImage);
        }

        // The SPANNABLE buffer type keeps the bold, color and mention spans built by
        // convertComment.
        holder.commentTextView.setText(convertComment(), TextView.BufferType.SPANNABLE);

        // regdate is parsed as a long before formatting, so a value that is not a whole number
        // throws NumberFormatException here.
        holder.registerDateTimeTextView.setText(Utils.convertTimeMills(Long.parseLong(commentInfo.regdate)));

        // 탈퇴한 회원일 때는 댓글과 답글 버튼은 숨김.
        if (commentInfo.userInfo == null) {
            setLeaveUser(holder);
        } else {
            // Both branches set visibility explicitly because view holders are reused, so a row
            // once bound to a departed member must be made visible again here.
            setNormalUser(holder);
        }
    }

    private void setLeaveUser(ViewHolder holder) {
        // 답글, 신고, 삭제 버튼 안보이도록...
        holder.commentReplyLayout.setVisibility(View.GONE);
        holder.actionLayout.setVisibility(View.GONE);
    }

    private void setNormalUser(ViewHolder holder) {
        // 답글 버튼
        holder.commentReplyLayout.setVisibility(View.VISIBLE);
        // getIndex() is the index given at construction, not the adapter position.
        holder.commentReplyLayout.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onClickComment(getIndex(), COMMENT_REPLY_TYPE, commentInfo);
            }
        });

        // One action view serves as either delete or report; its label and click type are chosen
        // by comparing the comment's author id with the signed-in user's id from PrefUtil.
        holder.actionLayout.setVisibility(View.VISIBLE);
        // 신고 버튼
        if (this.commentInfo.userInfoId == PrefUtil.getUserInfoId(mContext)) {
            //댓글삭제
            holder.actionTextView.setText(R.string.action_delete);
            holder.actionLayout.setOnClickListener(v -> {
                if (mClickListener != null) {
                    mClickListener.onClickComment(getIndex(), COMMENT_DELETE_TYPE, commentInfo);
                }
            });
        } else {
            //신고하기
            holder.actionTextView.setText(R.string.action_report);
            holder.actionLayout.setOnClickListener(v -> {
                if (mClickListener != null) {
                    mClickListener.onClickComment(getIndex(), COMMENT_REPORT_TYPE, commentInfo);
                }
            });
        }
    }

    private Spannable convertComment() {
        String nickName;

        nickName = Utils.convertNickname(this.commentInfo.userInfo);

        String text = nickName + "  " + this.commentInfo.data;

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);

        // The mention search runs over the whole combined text, so an @name inside the nickname
        // part is colored too.
        Pattern pattern = Pattern.compile(MENTION_PATTERN);
        Matcher matcher = pattern.matcher(text);

        // 아이디를 검색하여 텍스트를 꾸민다.
        // setSpan (색상지정,시작위치,종료위치,flag)
        // 글씨체 변경
        ssBuilder.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                nickName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 글씨 색 변경
        ssBuilder.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_00)),
                0,
                nickName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each match gets its own new span, and find() resumes after the previous match, so
        // mention spans never overlap.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            // 닉넘 글씨 색 변경.
            ssBuilder.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_nick)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssBuilder;
    }

    /**
     * Looks up the row's views once at creation so each bind does not search the layout again.
     */
    public final class ViewHolder extends FlexibleViewHolder {
        final ImageView profileImage;
        final TextView commentTextView;
        final TextView registerDateTimeTextView;
        final TextView replyTextView;

        final TextView actionTextView;
        final View commentReplyLayout;
        final View actionLayout;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            profileImage = (ImageView) view.findViewById(R.id.user_icon);
            commentTextView = (TextView) view.findViewById(R.id.comment);
            registerDateTimeTextView = (TextView) view.findViewById(R.id.register_time);
            replyTextView = (TextView) view.findViewById(R.id.reply_comment);
            actionTextView = (TextView) view.findViewById(R.id.actionText);
            commentReplyLayout = view.findViewById(R.id.commentReplyLayout);
            actionLayout = view.findViewById(R.id.commentActionLayout);
        }
    }
}
