/*
 * Robolectric tests of writing a note. pickPicture opens the gallery from the write screen, picks
 * the newest picture, may add a sticker on the decoration screen, and passes each result back in
 * turn. writeText and clickTag fill in the text and tags, and btnSideMenuText uploads the note.
 * Each test then checks the post in the server store and how the note shows in the list, with or
 * without the coupon dialog that a first note brings.
 */
package com.branobex.community;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.post.community.CommunityListActivity;
import com.branobex.main.post.community.ImageDecoActivity;
import com.branobex.main.post.community.NoteGalleryActivity;
import com.branobex.main.post.community.NoteWriteActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import me.gujun.android.taggroup.TagGroup;
import stub.server.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Writing a note: a picture from the gallery with or without a sticker, text, tags, privacy, the upload. */
@RunWith(RobolectricTestRunner.class)
public class NoteWriteTest
{
    @Test
    public void aNewNoteWithPictureStickerAndTwoTagsEarnsTheCouponAndComesFirstInTheList() throws Exception
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        // blue.jpg is added second, so it has the highest id and is the newest picture that
        // pickPicture takes.
        Device.mediaStore(Arrays.asList(Device.picture("red.jpg", 64, 64, Color.RED, Color.RED),
                Device.picture("blue.jpg", 64, 64, Color.BLUE, Color.BLUE)));
        CommunityListActivity list = AppRunner.launch(CommunityListActivity.class);
        list.findViewById(R.id.btn_my_skin_note_write).performClick();
        NoteWriteActivity write = (NoteWriteActivity) AppRunner.next();

        // Sticker position 2 is chosen, so the sticker view is shown on the write screen.
        pickPicture(write, 2);
        assertEquals(View.VISIBLE, write.findViewById(R.id.img_sticker).getVisibility());
        writeText(write, "새 피부 노트");
        RecyclerView tags = write.findViewById(R.id.tag_recyvlerview);
        clickTag(tags, "수분");
        clickTag(tags, "피부일기");
        write.findViewById(R.id.btnSideMenuText).performClick();
        AppRunner.idle();

        JsonObject post = server.store.postsOfType(2).get(0);
        // The tags are stored joined by a comma, in the order they were clicked.
        assertEquals("수분,피부일기", post.get("tags").getAsString());
        assertEquals(1, post.get("userInfoId").getAsInt());
        // Member 1 earns popup 2, and the coupon dialog is a framework DialogFragment found
        // through getFragmentManager().
        assertTrue(server.store.earnedPopups.get(1).contains(2));
        DialogFragment coupon = (DialogFragment) write.getFragmentManager().findFragmentByTag("CouponIssueDialogFragment");
        // The write screen finishes only after the coupon dialog is closed.
        coupon.getDialog().findViewById(R.id.popup_close_button).performClick();
        AppRunner.idle();
        assertTrue(write.isFinishing());

        RecyclerView rows = AppRunner.launch(CommunityListActivity.class).findViewById(R.id.recycler_view);
        View row = Device.row(rows, 0);
        assertEquals("새 피부 노트", Device.text(row, R.id.mTxtData));
        assertArrayEquals(new String[]{"수분", "피부일기"}, ((TagGroup) row.findViewById(R.id.tag_group)).getTags());
        // The picture as the server serves it back: blue, with the sticker drawn over its middle.
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgContext)).getDrawable()).getBitmap();
        // The corner of the picture stays blue, while the sticker drawn over the middle makes the
        // centre pixel something other than blue.
        assertEquals(Color.BLUE, blueOrNot(shown.getPixel(2, 2)));
        assertNotEquals(Color.BLUE, blueOrNot(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void aPrivateNoteWhenTheCouponIsTakenGoesStraightToTheListMarkedPrivate() throws Exception
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        server.store.popup(1, "note"); // the note coupon was earned before
        Device.mediaStore(Collections.singletonList(Device.picture("blue.jpg", 64, 64, Color.BLUE, Color.BLUE)));
        NoteWriteActivity write = AppRunner.launch(NoteWriteActivity.class);

        pickPicture(write, 0);
        // With sticker 0 no sticker is picked, so the sticker view stays hidden.
        assertEquals(View.GONE, write.findViewById(R.id.img_sticker).getVisibility());
        writeText(write, "나만 볼 노트");
        // The open/close toggle makes the note private, which the server stores as state 16.
        write.findViewById(R.id.btn_open_close).performClick();
        write.findViewById(R.id.btnSideMenuText).performClick();
        AppRunner.idle();

        assertEquals(16, server.store.postsOfType(2).get(0).get("state").getAsInt());
        // With the coupon already earned, no dialog is shown and the write screen opens the list
        // directly.
        CommunityListActivity list = (CommunityListActivity) AppRunner.next();
        View row = Device.row(list.findViewById(R.id.recycler_view), 0);
        assertEquals("나만 볼 노트", Device.text(row, R.id.mTxtData));
        assertEquals(View.VISIBLE, row.findViewById(R.id.private_mode).getVisibility());
        // A private row shows its private mark and hides its footer.
        assertEquals(View.GONE, row.findViewById(R.id.communityFooterLayout).getVisibility());
    }

    /** The newest picture from the gallery (asking for the permissions first), with a sticker (list position) or none (0). */
    private static void pickPicture(NoteWriteActivity write, int sticker)
    {
        write.findViewById(R.id.img_base).performClick();
        NoteGalleryActivity gallery = (NoteGalleryActivity) AppRunner.next();
        Device.grantRequested(gallery);
        // Tile 0 is the camera tile, so tile 1 is the newest picture.
        Device.row(gallery.findViewById(R.id.galleryList), 1).performClick();
        ImageDecoActivity deco = (ImageDecoActivity) AppRunner.next();
        if (sticker > 0)
        {
            // The sticker number is a position in the sticker list, so position 0 can't be picked
            // through this helper.
            Device.row(deco.findViewById(R.id.imgDecoStickerView), sticker).findViewById(R.id.decoStickerButton).performClick();
        }
        deco.findViewById(R.id.btnSideMenu).performClick();
        // Results go back in the reverse order the screens were opened: decoration to gallery,
        // then gallery to the write screen.
        Device.returnResult(gallery, deco);
        Device.returnResult(write, gallery);
    }

    private static void writeText(NoteWriteActivity write, String text)
    {
        write.findViewById(R.id.text_post).performClick();
        ((EditText) write.findViewById(R.id.edit_comment)).setText(text);
        // This click confirms the text only; a later click on the same button uploads the note.
        write.findViewById(R.id.btnSideMenuText).performClick();
    }

    private static void clickTag(RecyclerView tags, String tag)
    {
        // Scrolls each tag row into view before reading it, clicks the first row whose text
        // matches, and fails if none does.
        for (int i = 0; i < tags.getAdapter().getItemCount(); i++)
        {
            View row = Device.row(tags, i);
            if (tag.equals(Device.text(row, R.id.noteTagText)))
            {
                row.findViewById(R.id.noteTagText).performClick();
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no tag " + tag);
    }

    /** Blue for a pixel near pure blue (JPEG shifts colours a little), the pixel otherwise. */
    private static int blueOrNot(int pixel)
    {
        return Color.red(pixel) < 40 && Color.green(pixel) < 40 && Color.blue(pixel) > 215 ? Color.BLUE : pixel;
    }
}
