/*
 * Shows a single community post. onCreate reads content_id, fixes the page size at 1 and then runs
 * the common community setup, whose onCreate calls getData. getData fetches that one post, and
 * CommunityDetailCallback hands the reply to processData. processData replaces the adapter content
 * with a skin diagnosis result item or a note item. The base class handles menu actions, so a
 * finished edit or delete reloads the same post.
 */
package com.branobex.main.post.community;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.branobex.R;
import com.branobex.main.post.community.item.CommunityNoteItem;
import com.branobex.main.post.community.item.CommunitySkinDiagResultItem;
import com.branobex.model.PostInfo;
import com.branobex.model.SkinNoteResultInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespPostModel;
import com.branobex.template.CommonCallback;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;

import retrofit2.Call;

/**
 * 커뮤니티 게시물 상세 화면
 */
public class CommunityDetailActivity extends CommunityCommonActivity<RespPostModel> {
    /**
     * -1 stands for no post id given.
     */
    private int targetPostId = -1; // 포스트 번호

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // 대상 포스트 번호를 구한다.
        targetPostId = getIntent().getIntExtra("content_id", -1);
        // A missing extra gives -1. Zero and negative ids are both rejected: the screen closes,
        // after super.onCreate, which the platform requires (its request is then dropped).
        if(targetPostId <= 0) {
            MessageUtil.showToast(this, getString(R.string.error_internal));
            finish();
        }

        LogUtil.log(getClass(), "onCreate", "대상 포스트 : " + targetPostId);

        // Must be set before super.onCreate, because the base onCreate calls getData(0,
        // pagingLimit) right away.
        pagingLimit = 1; // 페이징 크기를 1로 고정한다.
        // 상속시킨 클래스의 onCreate() 호출하여 정보 획득
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getData(final int offset, final int limit) {
        // offset and limit are ignored, so every load, including reloads after an edit or delete,
        // fetches the same single post.
        final Call<RespPostModel> call = ServerApiService.getApi().getPostInfo(PrefUtil.getToken(this), targetPostId);
        super.showProgressBar(true);
        call.enqueue(new CommunityDetailCallback(this, progressbar));
    }

    @Override
    public int processData(final RespPostModel response, final boolean loadMore) {
        // Missing data is shown as a deleted-post alert.
        if(response == null || response.data == null) {
            MessageUtil.showAlertDialog(this, R.string.error_delete_post);
            return 0; // 데이터가 없음을 알림
        }

        adapter.clear();

        int index = adapter.getItemCount();
        PostInfo postInfo = response.data;

        // For viewType 2 the post's data field is parsed as JSON into a skin diagnosis result, and
        // every other type shows as a note.
        if(postInfo.viewType == 2) {
            // 피부 진단 결과 게시물
            SkinNoteResultInfo skinNoteresult = new Gson().fromJson(postInfo.data, SkinNoteResultInfo.class);
            adapter.addItem(new CommunitySkinDiagResultItem(index++, this, postInfo,
                    skinNoteresult, this));
        } else {
            adapter.addItem(new CommunityNoteItem(index++, this, postInfo, this));
        }

        // Always 1, because exactly one item is shown.
        return 1;
    }

    class CommunityDetailCallback extends CommonCallback<CommunityDetailActivity, RespPostModel> {
        CommunityDetailCallback(final Activity activity, final ProgressBar progressbar) {
            super(activity, progressbar);
        }

        @Override
        protected Integer processResponse(final boolean isSuccess, final RespPostModel model) {
            if(isSuccess) {
                if(model == null || model.data == null) {
                    return R.string.error_internal; // 내부적인 에러 발생
                }

                CommunityDetailActivity thisActivity = refActivity.get();
                thisActivity.processData(model, false); // 정보를 처리한다.

                return null;
            } else {
                // A failed request is reported with the deleted-post message, not the internal
                // error.
                return R.string.error_delete_post;
            }
        }
    }
}
