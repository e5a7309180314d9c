package com.branobex.community;

import com.branobex.AppRunner;
import com.branobex.network.ServerApiService;
import com.branobex.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;

/** The server's rules for notes: who may change or remove one, the picture a new one needs, its coupon, the tag lists. */
@RunWith(RobolectricTestRunner.class)
public class CommunityApiTest
{
    @Test
    public void onlyTheAuthorUpdatesOrRemovesANote() throws Exception
    {
        ApiServer server = AppRunner.server();
        ServerApiService.ServerApi api = ServerApiService.getApi();
        String other = AppRunner.member(server, 3, "물광피부");

        // Another member's removal is refused with the 403 carried in the error reply.
        assertEquals(403, Utils.getResponseErrorCode(api.removePost(other, "11").execute()));
        // With no header at all the HTTP code itself is 401.
        assertEquals(401, api.removePost(null, "11").execute().code());
        assertEquals(403, Utils.getResponseErrorCode(api.updateMySkinNote(other, 11, "", "바꿈", false, "", false).execute()));
        // Post 11 still holds its text, so neither refused call changed it.
        assertEquals("오늘의 피부 일기 내용입니다.", server.store.post(11).get("data").getAsString());
    }

    @Test
    public void aNewNoteNeedsAPictureEarnsTheCouponOnceAndItsTagsJoinTheListOfItsKind() throws Exception
    {
        ApiServer server = AppRunner.server();
        ServerApiService.ServerApi api = ServerApiService.getApi();
        String other = AppRunner.member(server, 3, "물광피부");
        String author = "Bearer " + server.store.issueToken(1);
        MediaType jpeg = MediaType.parse("image/*");

        // An empty picture body is refused with 400.
        assertEquals(400, api.addMySkinNote(author, 0, "", "사진 없음", false, "", RequestBody.create(jpeg, new byte[0]), false).execute().code());
        // The author's first note replies with 2, the same author's next with 0, and another
        // member's first again with 2.
        assertEquals(2, (int) api.addMySkinNote(author, 0, "3일플랜,홈케어", "첫날", false, "", RequestBody.create(jpeg, new byte[]{1, 2}), true)
                .execute().body().getData());
        // The note tagged 홈케어 is first among posts of type 2, shown with viewType 4.
        JsonObject homeCare = server.store.postsOfType(2).get(0);
        assertEquals(4, homeCare.get("viewType").getAsInt());
        // mainImg holds "files/" and a name; the bytes stored under that name match the upload.
        assertEquals(Arrays.toString(new byte[]{1, 2}),
                Arrays.toString(server.store.file(homeCare.get("mainImg").getAsString().substring("files/".length()))));
        assertEquals(0, (int) api.addMySkinNote(author, 0, "수분", "둘째", false, "", RequestBody.create(jpeg, new byte[]{3}), false)
                .execute().body().getData());
        assertEquals(2, (int) api.addMySkinNote(other, 0, "비밀", "몰래", true, "", RequestBody.create(jpeg, new byte[]{4}), false)
                .execute().body().getData());

        // With true the author gets their own tags in the order given; with false a list in which
        // the other member's tag 비밀 comes first for that member.
        assertEquals(Arrays.asList("3일플랜", "홈케어"), api.getTagList(author, true).execute().body().data);
        assertEquals(Arrays.asList("수분", "자외선", "트러블", "크림", "피부일기", "보습"), api.getTagList(author, false).execute().body().data);
        assertEquals("비밀", api.getTagList(other, false).execute().body().data.get(0));
    }
}
