/*
 * Robolectric tests that drive the community screens against the ApiServer stub and check both
 * what the rows show and what the server store holds afterwards. Each test builds a server, may
 * seed members and posts, signs in member 1, then launches an activity or clicks into one.
 * AppRunner.next() returns the activity a click started, and AppRunner.idle() runs pending work so
 * that server answers, sheets and dialogs exist before they are read. Device helpers scroll rows
 * into view, read texts, find sheets by fragment tag and pass a finished activity's result back to
 * its parent.
 */
package com.branobex.community;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.SideMenuActivity;
import com.branobex.main.comment.CommentActivity;
import com.branobex.main.post.community.CommunityDetailActivity;
import com.branobex.main.post.community.CommunityListActivity;
import com.branobex.main.post.community.NoteWriteActivity;
import com.branobex.main.post.community.item.CommunitySkinDiagResultItem;
import com.branobex.main.report.ReportDialog;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community list and the only-mine list, a post's detail, and the more menu of a note. */
@RunWith(RobolectricTestRunner.class)
public class CommunityListTest
{
    @Test
    public void theSideMenuOpensEveryonesNotesAndMyNotesWithoutTheWriteButton()
    {
        ApiServer server = AppRunner.server();
        // Adds member 3, the userInfoId of post 900 below, so that post is by someone other than
        // the signed-in member 1.
        AppRunner.member(server, 3, "물광피부");
        // Post 900 has viewType 2, and its data field is a JSON string nested inside the post
        // JSON, so its inner quotes are escaped; its summary and first recommended product are
        // expected on row 0.
        server.store.posts.add(new JsonParser().parse("{'id':900,'userInfoId':3,'postType':2,'viewType':2,'state':1,"
                + "'subject':'','mainImg':'img/diag.png','regdate':1765060000000,'data':'{\"maxLevel\":4,\"poresLevel\":2,"
                + "\"melanLevel\":1,\"summary\":\"모공이 조금 보여요\",\"recommList\":[{\"name\":\"수분 크림\",\"img\":\"img/g.png\"}]}'}")
                .getAsJsonObject());
        AppRunner.signIn(server, 1);

        AppRunner.launch(SideMenuActivity.class).findViewById(R.id.sidemenu_menu_community_btn).performClick();
        CommunityListActivity all = (CommunityListActivity) AppRunner.next();
        RecyclerView rows = all.findViewById(R.id.recycler_view);
        // Five rows: post 900 plus the posts the stub store starts with. Post 900 is row 0 and is
        // bound as a CommunitySkinDiagResultItem, not a plain note row.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertTrue(((FlexibleAdapter<?>) rows.getAdapter()).getItem(0) instanceof CommunitySkinDiagResultItem);
        assertEquals("모공이 조금 보여요", Device.text(Device.row(rows, 0), R.id.diag_title));
        assertEquals("수분 크림", Device.text(Device.row(rows, 0), R.id.text_recommand_01));
        assertEquals("선크림 추천 받아요 내용입니다.", Device.text(Device.row(rows, 1), R.id.mTxtData));
        // The everyone's-notes list keeps the write button visible.
        assertEquals(View.VISIBLE, all.findViewById(R.id.btn_my_skin_note_write).getVisibility());

        // The second side-menu entry opens the same activity class as the only-mine list.
        AppRunner.launch(SideMenuActivity.class).findViewById(R.id.sidemenu_menu_mynote_btn).performClick();
        CommunityListActivity mine = (CommunityListActivity) AppRunner.next();
        rows = mine.findViewById(R.id.recycler_view);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("오늘의 피부 일기 내용입니다.", Device.text(Device.row(rows, 2), R.id.mTxtData));
        // The only-mine list is told apart by its title string and by the hidden write button.
        assertEquals(mine.getString(R.string.title_my_community), ((TextView) mine.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_my_skin_note_write).getVisibility());
    }

    @Test
    public void theOwnerDeletesANoteAfterConfirming()
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        CommunityListActivity list = AppRunner.launch(CommunityListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);

        // Row 0 is post 14, member 1's own note, so the more button opens the owner's sheet with
        // update and delete under the tag "CommunityNoteItem".
        Device.row(rows, 0).findViewById(R.id.btn_more).performClick();
        Device.sheet(list, "CommunityNoteItem").findViewById(R.id.txt_delete).performClick();
        // Idle so the confirm dialog is shown before ShadowDialog is asked for the latest one.
        AppRunner.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.comm_delete_question), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button deletes; the post must still be in the store up to this click.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();

        // Post 900 is not seeded here, so the list starts at four rows; after the delete post 14
        // is gone from the store and three rows remain, with the former row 1 now first.
        assertNull(server.store.post(14));
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("트러블이 줄었어요 내용입니다.", Device.text(Device.row(rows, 0), R.id.mTxtData));
    }

    @Test
    public void anotherMembersNoteOffersTheReportInsteadOfTheOwnersMenu()
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        CommunityListActivity list = AppRunner.launch(CommunityListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);

        // Row 1 belongs to another member, so the same tag now holds a ReportDialog instead of the
        // owner's sheet.
        Device.row(rows, 1).findViewById(R.id.btn_more).performClick();
        AppRunner.idle();
        assertTrue(list.getSupportFragmentManager().findFragmentByTag("CommunityNoteItem") instanceof ReportDialog);
        View sheet = Device.sheet(list, "CommunityNoteItem");
        // The report needs two clicks, first report and then a reason; the idle after them lets
        // the server answer arrive before the toast is read.
        sheet.findViewById(R.id.txt_report).performClick();
        sheet.findViewById(R.id.txt_reason1).performClick();
        AppRunner.idle();
        assertEquals(list.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerUpdatesANotesTextAndTheListShowsIt()
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        CommunityListActivity list = AppRunner.launch(CommunityListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);

        Device.row(rows, 0).findViewById(R.id.btn_more).performClick();
        // Update opens NoteWriteActivity filled with post 14's text, and its stored tag "자외선"
        // comes first and is already selected.
        Device.sheet(list, "CommunityNoteItem").findViewById(R.id.txt_update).performClick();
        AppRunner.idle();
        NoteWriteActivity write = (NoteWriteActivity) AppRunner.next();
        assertEquals("선크림 추천 받아요 내용입니다.", ((TextView) write.findViewById(R.id.text_post)).getText().toString());
        RecyclerView tags = write.findViewById(R.id.tag_recyvlerview);
        assertTrue(Device.row(tags, 0).findViewById(R.id.noteTagText).isSelected());
        assertEquals("자외선", Device.text(Device.row(tags, 0), R.id.noteTagText));

        // As in NoteWriteTest's writeText, text_post opens the editor and the first
        // btnSideMenuText click confirms the text; the second click submits the note.
        write.findViewById(R.id.text_post).performClick();
        ((EditText) write.findViewById(R.id.edit_comment)).setText("선크림을 바꿨어요");
        write.findViewById(R.id.btnSideMenuText).performClick();
        write.findViewById(R.id.btnSideMenuText).performClick();
        AppRunner.idle();
        assertTrue(write.isFinishing());
        // The list only shows the new text after the write screen's result is passed back to it.
        Device.returnResult(list, write);

        assertEquals("선크림을 바꿨어요", Device.text(Device.row(rows, 0), R.id.mTxtData));
        // Changing the text leaves the note's tags as they were on the server.
        assertEquals("자외선", server.store.post(14).get("tags").getAsString());
    }

    @Test
    public void aNoteWithoutTagsOpensForUpdateWithTheTagsToChooseFrom()
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        // With the tags field removed, the write screen has nothing to preselect.
        server.store.post(14).remove("tags");
        CommunityListActivity list = AppRunner.launch(CommunityListActivity.class);

        Device.row(list.findViewById(R.id.recycler_view), 0).findViewById(R.id.btn_more).performClick();
        Device.sheet(list, "CommunityNoteItem").findViewById(R.id.txt_update).performClick();
        AppRunner.idle();
        NoteWriteActivity write = (NoteWriteActivity) AppRunner.next();
        RecyclerView tags = write.findViewById(R.id.tag_recyvlerview);
        // The tag choices are still listed, and the first one is not selected.
        assertTrue(tags.getAdapter().getItemCount() > 0);
        assertFalse(Device.row(tags, 0).findViewById(R.id.noteTagText).isSelected());
    }

    @Test
    public void aReusedDiagnosisRowShowsOnlyItsOwnTextsAndProducts()
    {
        ApiServer server = AppRunner.server();
        AppRunner.member(server, 3, "물광피부");
        server.store.posts.add(new JsonParser().parse("{'id':900,'userInfoId':3,'postType':2,'viewType':2,'state':1,"
                + "'subject':'','mainImg':'img/diag.png','regdate':1765060000000,'data':'{\"maxLevel\":4,\"poresLevel\":2,"
                + "\"melanLevel\":1,\"summary\":\"모공이 조금 보여요\",\"diagSubj2\":\"관리법\",\"diagText2\":\"세안을 부드럽게\","
                + "\"recommList\":[{\"name\":\"수분 크림\",\"img\":\"img/g.png\"},{\"name\":\"토너\",\"img\":\"img/t.png\"}]}'}")
                .getAsJsonObject());
        // Post 901 has no diagSubj2, diagText2 or recommList and a later regdate, so it is row 0
        // and post 900 is row 1.
        server.store.posts.add(new JsonParser().parse("{'id':901,'userInfoId':3,'postType':2,'viewType':2,'state':1,"
                + "'subject':'','mainImg':'img/diag.png','regdate':1765070000000,'data':'{\"maxLevel\":4,\"poresLevel\":1,"
                + "\"melanLevel\":1,\"summary\":\"맑은 피부예요\"}'}").getAsJsonObject());
        AppRunner.signIn(server, 1);
        RecyclerView rows = AppRunner.launch(CommunityListActivity.class).findViewById(R.id.recycler_view);
        assertEquals("세안을 부드럽게", Device.text(Device.row(rows, 1), R.id.diag_3));
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(1);

        // The row of post 900 bound again to post 901, as the list does with a recycled row.
        rows.getAdapter().onBindViewHolder(holder, 0);
        // After rebinding, each field 901 lacks must be cleared: the second text, the first
        // product name, and the second product image that only post 900 had.
        assertEquals("맑은 피부예요", Device.text(holder.itemView, R.id.diag_title));
        assertEquals("", Device.text(holder.itemView, R.id.diag_3));
        assertEquals("", Device.text(holder.itemView, R.id.text_recommand_01));
        assertNull(((ImageView) holder.itemView.findViewById(R.id.img_recommand_02)).getDrawable());
    }

    @Test
    public void aDetailWithoutAPostIdClosesWithTheError()
    {
        // Launched without a content_id extra, the detail screen finishes at once and shows
        // error_internal.
        AppRunner.signIn(AppRunner.server(), 1);
        CommunityDetailActivity detail = AppRunner.launch(CommunityDetailActivity.class);
        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.error_internal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostsDetailShowsItAndItsLikeBookmarkAndCommentWork()
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class);
        // Post 13 is opened by id, and the write button is turned off for this screen.
        intent.putExtra("content_id", 13);
        intent.putExtra("show_write_button", false);
        CommunityDetailActivity detail = AppRunner.launch(CommunityDetailActivity.class, intent);
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = Device.row(rows, 0);
        assertEquals("트러블이 줄었어요 내용입니다.", Device.text(row, R.id.mTxtData));

        // A like raises the count shown to "1" and records member 1 among the hearts of post 13 on
        // the server.
        row.findViewById(R.id.btn_like).performClick();
        AppRunner.idle();
        assertEquals("1", Device.text(row, R.id.txt_like_count));
        assertTrue(server.store.hearts.get(13).contains(1));

        row.findViewById(R.id.btn_bookmark).performClick();
        AppRunner.idle();
        assertTrue(row.findViewById(R.id.btn_bookmark).isSelected());

        // The comment button starts CommentActivity with the same post id; the test reads it from
        // the application's started intents.
        row.findViewById(R.id.btn_comment).performClick();
        Intent comment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(13, comment.getIntExtra("content_id", -1));
    }
}
