/*
 * Binds the parts that every community post row shares: author, upload time, private mark, the
 * more button and the like, comment and bookmark footer. It then hands the holder to the
 * subclass's abstract bindViewHolder for the post body. The item keeps the PostInfo it shows and
 * the logged-in user's id, read once at construction, and comparing the two ids picks between the
 * owner's menu and the report dialog. Footer taps go to the CommunityActionListener with the
 * current bind position. The item and its view holder both implement PostInfoListener: the item
 * updates the stored post and the holder updates the visible buttons.
 */
package com.branobex.main.post.community.item;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.listener.ItemMenuClickListener;
import com.branobex.listener.PostInfoListener;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.post.community.listener.CommunityActionListener;
import com.branobex.main.post.community.submenu.CommunityMoreDialog;
import com.branobex.main.report.ReportDialog;
import com.branobex.model.PostInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public abstract class CommunityItem<T extends CommunityItem.CommunityViewHolder> extends AbsItem<T> implements PostInfoListener {
    protected final AppCompatActivity context;
    protected final PostInfo postInfo;
    protected final CommunityActionListener listener;
    /**
     * Read from preferences when the item is created and final, so a later login or logout does
     * not change it for this item.
     */
    protected final int userLoginId;

    public CommunityItem(int bindPos, AppCompatActivity context, PostInfo postInfo, CommunityActionListener listener) {
        super(bindPos);
        this.context = context;
        this.postInfo = postInfo;
        this.listener = listener;
        this.userLoginId = PrefUtil.getUserInfoId(this.context);
    }

    /**
     * Requires a login and otherwise shows the login prompt; the dialog's fragment tag is the
     * concrete item class's simple name.
     */
    protected void openMoreDialog(PostInfo postInfo) {
        if (!PrefUtil.isLogin(context)) {
            MessageUtil.showLoginDialog(context);
            return;
        }

        CommunityMoreDialog dialog = new CommunityMoreDialog();
        dialog.setMenuClickListener(postInfo, listener);
        dialog.show(context.getSupportFragmentManager(), this.getClass().getSimpleName());
    }

    /**
     * Same login rule as openMoreDialog; the report dialog gets the post id and the author's id.
     */
    protected void openReportDialog(PostInfo postInfo) {
        if (!PrefUtil.isLogin(context)) {
            MessageUtil.showLoginDialog(context);
            return;
        }

        ReportDialog dialog = new ReportDialog();
        dialog.setReportListener(postInfo.id, postInfo.userInfoId, listener);
        dialog.show(context.getSupportFragmentManager(), this.getClass().getSimpleName());
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, T holder, int position, List<Object> payloads) {
        // Stored first so the click lambdas below, which read getBindPosition when tapped, report
        // the position of this latest bind.
        super.setBindPosition(position);

        // A post without author info blanks the nickname and shows the default profile image, so a
        // recycled holder does not keep the previous author.
        if (postInfo.userInfo != null) {
            holder.nickNameText.setText(postInfo.userInfo.nickname);
            GlideUtil.drawCircle(context, postInfo.userInfo.profilepath, R.drawable.skin10_note_pro_noimage, holder.profileImage);
        } else {
            holder.nickNameText.setText("");
            Glide.with(context).load(R.drawable.skin10_note_pro_noimage).into(holder.profileImage);
        }
        holder.uploadTimeText.setText(Utils.convertTimeMills(postInfo.regdate));

        // state 16: private post
        if (userLoginId==postInfo.userInfoId && postInfo.state==Skin10Constants.STATE_PRIVATE) {
            holder.privateDotImage.setVisibility(View.VISIBLE);
            holder.privateText.setVisibility(View.VISIBLE);
        } else {
            holder.privateDotImage.setVisibility(View.GONE);
            holder.privateText.setVisibility(View.GONE);
        }

        // The owner gets the more menu and anyone else gets the report dialog; both need a login.
        holder.moreImage.setOnClickListener(v -> {
            if (userLoginId==postInfo.userInfoId) {
                openMoreDialog(postInfo);
            } else {
                openReportDialog(postInfo);
            }
        });

        // Private posts hide the whole footer, for the owner too, and their like, comment and
        // bookmark handlers are not set on this bind.
        if (postInfo.state == Skin10Constants.STATE_PRIVATE) {
            holder.communityFooterLayout.setVisibility(View.GONE);
        } else {
            holder.communityFooterLayout.setVisibility(View.VISIBLE);

            holder.likeCountText.setText(String.valueOf(postInfo.heartCount));
            holder.likeImage.setSelected(postInfo.heart == Skin10Constants.HEART_DONE);
            holder.likeImage.setOnClickListener(v -> {
                // With no listener the footer buttons do nothing.
                if (listener != null)
                    listener.onItemMenuClicked(getBindPosition(), ItemMenuClickListener.Menu.LIKE, postInfo);
            });

            holder.commentCountText.setText(String.valueOf(postInfo.commentCount));
            holder.commentImage.setOnClickListener(v -> {
                if (listener != null)
                    listener.onItemMenuClicked(getBindPosition(), ItemMenuClickListener.Menu.COMMENT, postInfo);
            });

            holder.bookmarkImage.setSelected(postInfo.bookmark == Skin10Constants.BOOK_MARK_DONE);
            holder.bookmarkImage.setOnClickListener(v -> {
                if (listener != null)
                    listener.onItemMenuClicked(getBindPosition(), ItemMenuClickListener.Menu.BOOKMARK, postInfo);
            });
        }

        // The subclass binds its body after the shared parts.
        bindViewHolder(holder, position);
    }
    protected abstract void bindViewHolder(T holder, int position);

    /**
     * Updates only the model, so a later rebind shows the new values; the holder's own
     * setHeartState changes the views.
     */
    @Override
    public void setHeartState(int state, int count) {
        postInfo.heart = state;
        postInfo.heartCount = count;
    }

    @Override
    public void setBookMarkState(int state) {
        postInfo.bookmark = state;
    }

    /**
     * Finds the shared header and footer views once per inflated row; subclass holders add their
     * own body views.
     */
    class CommunityViewHolder extends FlexibleViewHolder implements PostInfoListener {
        protected final View communityFooterLayout;
        protected final ImageView profileImage;
        protected final TextView nickNameText;
        protected final TextView uploadTimeText;
        protected final TextView privateText;
        protected final ImageView privateDotImage;
        protected final ImageView moreImage;
        protected final ImageView likeImage;
        protected final TextView likeCountText;
        protected final ImageView commentImage;
        protected final TextView commentCountText;
        protected final ImageView bookmarkImage;

        public CommunityViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            communityFooterLayout = view.findViewById(R.id.communityFooterLayout);
            profileImage = (ImageView) view.findViewById(R.id.imgProfile);
            nickNameText = (TextView) view.findViewById(R.id.txtNickName);
            uploadTimeText = (TextView) view.findViewById(R.id.txtUploadTime);
            privateText = (TextView) view.findViewById(R.id.private_mode);
            privateDotImage = (ImageView) view.findViewById(R.id.private_dot);
            moreImage = (ImageView) view.findViewById(R.id.btn_more);
            likeImage = (ImageView) view.findViewById(R.id.btn_like);
            likeCountText = (TextView) view.findViewById(R.id.txt_like_count);
            commentImage = (ImageView) view.findViewById(R.id.btn_comment);
            commentCountText = (TextView) view.findViewById(R.id.txt_comment_count);
            bookmarkImage = (ImageView) view.findViewById(R.id.btn_bookmark);
        }

        @Override
        public void setHeartState(int state, int count) {
            // A state of 1 disables the button and any other value enables it; selection follows
            // HEART_DONE, and the count is shown as given.
            likeImage.setEnabled(state != 1);
            likeImage.setSelected(state == Skin10Constants.HEART_DONE);
            likeCountText.setText(String.valueOf(count));
        }

        @Override
        public void setBookMarkState(int state) {
            // Same enable rule as the heart button.
            bookmarkImage.setEnabled(state != 1);
            bookmarkImage.setSelected(state == Skin10Constants.BOOK_MARK_DONE);
        }
    }
}
