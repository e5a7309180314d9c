/*
 * Seeds 21 comments from member 3 on post 2, opens the comment screen as member 1 and walks
 * paging, replying, adding, deleting an own comment and reporting another's. A second test opens
 * the screen with no one signed in and expects it to close behind the login dialog. refreshed
 * covers the screen's reload, posted 100 ms after each change.
 */
package com.branobex.post;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.comment.CommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.ApiServer;

import static com.branobex.post.Session.row;
import static com.branobex.post.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's comments: pages, reply, add, delete one's own, report another's; guests are sent to sign in. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest
{
    private static CommentActivity open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        // The post id travels in content_id; the seeded comments are all on post 2.
        return AppRunner.launch(CommentActivity.class, intent.putExtra("content_id", 2));
    }

    @Test
    public void commentsPageAndAreRepliedToAddedDeletedAndReported() throws Exception
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        String other = AppRunner.member(server, 3, "다른회원");
        // Twenty-one comments make pages of 10, 10 and 1, the newest first.
        for (int i = 1; i <= 21; i++)
        {
            Session.api().addComment(other, "2", "댓글 " + i).execute();
        }

        CommentActivity comments = open();
        RecyclerView rows = Session.rows(comments);
        // Only the first page is loaded, so 댓글 21 is on top.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("다른회원  댓글 21", text(rows, 0, R.id.comment));
        // Reaching the last loaded row and idling loads the next page: after row 9 twenty rows,
        // after row 19 all twenty-one, the oldest last.
        row(rows, 9);
        AppRunner.idle();
        row(rows, 19);
        AppRunner.idle();
        assertEquals("다른회원  댓글 1", text(rows, 20, R.id.comment));

        row(rows, 0).findViewById(R.id.commentReplyLayout).performClick();
        EditText edit = comments.findViewById(R.id.edit_comment);
        // Reply fills the box with the author's name after @ and a space, cursor at the end, so
        // appended text follows the mention.
        assertEquals("@다른회원 ", edit.getText().toString());
        assertEquals(edit.length(), edit.getSelectionStart());
        edit.append("고마워요");
        comments.findViewById(R.id.txt_comment_ok).performClick();
        // Without the extra 100 ms the rows still show the list from before the post.
        refreshed();
        assertEquals("", edit.getText().toString());
        // Member 1's new comment comes first, and being their own it offers delete.
        assertEquals("피부요정  @다른회원 고마워요", text(rows, 0, R.id.comment));
        assertEquals(comments.getString(R.string.action_delete), text(rows, 0, R.id.actionText));

        row(rows, 0).findViewById(R.id.commentActionLayout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(comments.getString(R.string.comment_delete_question), text(confirm.getWindow().getDecorView(), android.R.id.message));
        // Confirming deletes it; after the reload member 3's newest is back on top.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        refreshed();
        assertEquals("다른회원  댓글 21", text(rows, 0, R.id.comment));

        // Another member's comment offers report instead of delete.
        assertEquals(comments.getString(R.string.action_report), text(rows, 0, R.id.actionText));
        row(rows, 0).findViewById(R.id.commentActionLayout).performClick();
        AppRunner.idle();
        // The report sheet is found by the tag "Dialog"; choosing reason 3 sends the report and
        // toasts success.
        BottomSheetDialogFragment report = (BottomSheetDialogFragment) comments.getSupportFragmentManager().findFragmentByTag("Dialog");
        View reasons = report.getDialog().findViewById(R.id.report_detail_group);
        assertEquals(View.VISIBLE, reasons.getVisibility());
        reasons.findViewById(R.id.txt_reason3).performClick();
        AppRunner.idle();
        assertEquals(comments.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestGetsTheLoginDialogAndNoCommentScreen()
    {
        // The server runs but no one signs in, so the screen has no token.
        AppRunner.server();
        CommentActivity comments = open();
        assertTrue(comments.isFinishing());
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(comments.getString(R.string.login_dialog_message), text(login.getWindow().getDecorView(), android.R.id.message));
    }

    /** The answer, then the reload the screen asks for 100 ms later. */
    private static void refreshed()
    {
        AppRunner.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppRunner.idle();
    }
}
