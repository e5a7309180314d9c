/*
 * Runs the screen for writing a new community note or editing an existing one: an image with an
 * optional sticker overlay, a text body, a public/private switch and a row of tags. onCreate reads
 * the launching intent to pick a ReqFrom mode, loads the image (through NoteImageTarget, which
 * then lays the sticker on top) and requests the tag list from the server into a FlexibleAdapter.
 * Selected tags are always kept at adapter positions 0..mTagLastSelPos, and addNote and updateNote
 * join exactly that prefix into a comma-separated string. The complete button first confirms the
 * text typed in the edit layout, then submits, and WriteNoteCallback handles the server answer
 * while showError wires a retry for whichever request failed.
 */
package com.branobex.main.post.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.listener.CouponIssueDismissListener;
import com.branobex.listener.TagClickListener;
import com.branobex.main.post.community.item.NoteTagItem;
import com.branobex.model.PostInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespIntModel;
import com.branobex.network.model.RespStringListModel;
import com.branobex.template.CommonCallback;
import com.branobex.util.GlideUtil;
import com.branobex.util.ImageUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 일반 글 작성시 (3일플랜 관련글 포함)
 */

public class NoteWriteActivity extends Activity implements TagClickListener, CouponIssueDismissListener {
    private final String TAG = NoteWriteActivity.class.getSimpleName();
    private String baseImagePath = null;
    /**
     * Read only when launched from the home-care program without a sticker id; NoteImageTarget
     * draws it over the image in the Plan3 modes.
     */
    private String plan3StickerImagePath = null;
    private boolean mPrivateMode = false;   //비밀모드 여부

    private View mMainLayout;

    private TextView mBtnComplete;
    private ImageButton mBtnOpenClose;

    private TextView mTxtTitle;     //상단제목(글쓰기 모드일 때 수정됨)

    //이미지 삽입 레이아웃
    private ImageView mImageBase;
    private ImageView mImageSticker;
    private TextView mPostTextView;

    //태그 삽입 레이아웃
    private View mTagSelectLayout;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private View mRLayoutErr;

    //글내용 삽입 레이아웃
    private View mEditLayout;
    private EditText mEdit;

    //어댑터
    private FlexibleAdapter<NoteTagItem> mAdapter = null;

    /**
     * Boundary of the selected tags at the front of the adapter: positions 0 to this value are
     * selected, so two selected tags give 1 and none gives -1.
     */
    private int mTagLastSelPos = -1;  //처음일때 내용은 없다라는 의미 -1로 설정
    //PostInfo
    private PostInfo postInfo;

    /**
     * Launch modes: Gallery and Camera come from image path extras, the Plan3 pair and the Update
     * pair come with a PostInfo parcel, and NewSkinNote starts without any image and lets the user
     * pick one by tapping the image view.
     */
    private enum ReqFrom {
        Gallery,
        Camera,
        Plan3Daily,
        Plan3Complete,
        Update, //업데이트 모드(일반글)
        UpdateHomeCare, //업데이트 모드(3일플랜)
        NewSkinNote,
    }

    /**
     * Overwritten in onCreate; updatePictureFromResult can later switch it from NewSkinNote to
     * Gallery or Camera, which changes how the complete button and the tag request behave.
     */
    private ReqFrom caller = ReqFrom.Gallery;
    /**
     * Created only in the update and home-care flows, so in plain new-note modes it stays null;
     * isSelectedTags uses it to keep server tags from being listed twice.
     */
    private ArrayList<String> mSelectedTagsList;    //사용자가 선택한 태그 리스트
    /**
     * Filled by setDataOfUpdateMode before the tag request, and read by its response to find which
     * server tags start out selected.
     */
    private ArrayList<String> mPostInfoTagList;     //PostInfo에 들어있는 Tag 리스트 (업데이트 모드용)

    /**
     * Set by the complete button just before addNote reads it; an AddNote retry reuses the same
     * saved file.
     */
    private String mFullImagePath;
    /**
     * -1 means no sticker resource; NoteImageTarget checks it before the Plan3 sticker path, so an
     * id wins over a path.
     */
    private int stickerId; //이미지 스티커 id
    /**
     * Added as the first, pre-selected tag in the home-care modes.
     */
    private String plan3DefaultTag;    //"3일플랜" 디폴트 태그

    /**
     * 재시도 종류
     */
    private enum RetryType {
        TagsList,
        AddNote,
        UpdateNote,
    }


    /**
     * Created with the activity on the main thread, so posted runnables (showing the keyboard,
     * scrolling the tag row) run on the UI thread.
     */
    private final Handler mHandler = new Handler();        //UI 쓰레드

    /**
     * Decides the mode from the intent first, since buttonControl and the image switch both read
     * caller; the adapter must exist before setDataOfHomeCareMode adds to it, and
     * setDataOfUpdateMode must fill the post's tags before getTagsData's response reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_write);

        Intent i = getIntent();
        // Missing extra gives -1, the "no sticker" value.
        stickerId = i.getIntExtra("sticker_id",-1);
        Bundle extras = i.getBundleExtra("bundle");
        // A PostInfo parcel means either editing an existing post or writing a home-care plan
        // post; otherwise the image comes from a path extra.
        if(extras != null && extras.containsKey("data")){
            this.postInfo = extras.getParcelable("data");
            String homeCareMode = i.getStringExtra("from_homecare_program");
            if(homeCareMode != null){
                // Exactly "daily_complete" selects Plan3Daily; any other non-null value selects
                // Plan3Complete.
                caller = (homeCareMode.equals("daily_complete")) ? ReqFrom.Plan3Daily : ReqFrom.Plan3Complete;
                // The sticker path is read only when no sticker id was given.
                if(stickerId == -1) plan3StickerImagePath = i.getStringExtra("homecare_complete_img_path");
                this.baseImagePath = this.postInfo.mainImg;
            }else{
                // A post with viewType 4 is edited in the home-care update mode, any other one in
                // the plain update mode.
                caller = (this.postInfo.viewType == 4) ? ReqFrom.UpdateHomeCare : ReqFrom.Update;
            }
        }else{
            // A gallery path is tried first, then a camera path; with neither, the screen opens as
            // a new note without an image.
            baseImagePath = i.getStringExtra("img_path");
            if(baseImagePath != null){
                caller = ReqFrom.Gallery;
            }else{
                baseImagePath = i.getStringExtra("photo_path");
                if(baseImagePath != null){
                    caller = ReqFrom.Camera; //camera
                }else{
                    caller = ReqFrom.NewSkinNote;
                }

            }
            // Local files get a file URI scheme so Glide loads them from disk.
            if( baseImagePath != null ) {
                baseImagePath = "file://" + baseImagePath;
            }

        }
        plan3DefaultTag = "3일플랜";    //"3일플랜" 디폴트 태그
        // Exits before any view setup when there is neither an image nor a post, except for a new
        // note, which is allowed to start empty.
        if(baseImagePath == null && (this.postInfo == null)  && caller != ReqFrom.NewSkinNote){
            finish();
            return;
        }

        //버튼 초기화
        mBtnComplete = (TextView) findViewById(R.id.btnSideMenuText);

        //제목 초기화
        mTxtTitle = (TextView) findViewById(R.id.title);
        // Also restored by onBackPressed and the complete button when leaving the edit layout,
        // which sets a different title.
        mTxtTitle.setText(getString(R.string.title_community));

        //메인레이아웃 참조
        mMainLayout = findViewById(R.id.main_layout);

        //이미지베이스, 스티커 이미지 초기화
        mImageBase = (ImageView) findViewById(R.id.img_base);
        mImageSticker = (ImageView) findViewById(R.id.img_sticker);
        // Hidden until NoteImageTarget has a sticker to draw.
        mImageSticker.setVisibility(View.GONE);


        //포스팅 텍스트
        mPostTextView = (TextView) findViewById(R.id.text_post);

        // 태그 레이아웃 초기화
        mTagSelectLayout = findViewById(R.id.tag_select_layer);
        mRecyclerView = (RecyclerView) findViewById(R.id.tag_recyvlerview);

        //프로그래스바 초기화
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgressBar.setVisibility(View.GONE);

        // 에러레이아웃 숨김처리
        mRLayoutErr = findViewById(R.id.net_err_layout);
        // Shown only by showError; the retry button hides it again.
        mRLayoutErr.setVisibility(View.GONE);

        //태그 레이아웃 표시
        mTagSelectLayout.setVisibility(View.VISIBLE);

        // 에디트 텍스트 초기화
        mEditLayout = findViewById(R.id.edit_layout);
        mEdit = (EditText) findViewById(R.id.edit_comment);

        mBtnOpenClose = (ImageButton) findViewById(R.id.btn_open_close);

        //메인레이아웃 보이고, 메모작성 레이아웃 안보임
        mMainLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);

        // Must run after caller is known, because it enables the complete button only in the
        // update modes.
        buttonControl();

        /** reqFrom 이미지 스위치 **/
        switch (caller) {
            // Update modes draw the stored remote image directly and never use a sticker; a new
            // note only shrinks the empty placeholder; every other mode loads a local or plan
            // image through NoteImageTarget.
            case Update:
            case UpdateHomeCare:
                mImageSticker.setVisibility(View.GONE);
                GlideUtil.draw(getApplicationContext(), postInfo.mainImg, null, mImageBase);
                break;
            case NewSkinNote:
                mImageSticker.setVisibility(View.GONE);
                // dp to px (105dp : 이미지추가X) (210dp : 이미지추가O)
                float scale = getResources().getDisplayMetrics().density; // 기기의 해상도에 따른 pixel / dp 값
                ViewGroup.LayoutParams params = mImageBase.getLayoutParams();
                // Converts 105dp to pixels with rounding; at density 2.0 that is 105 * 2 + 0.5 =
                // 210.5, truncated to 210 px.
                params.width = params.height = (int) (105 * scale + 0.5f);
                mImageBase.setLayoutParams(params);
                break;
            default:
                // Kept invisible until NoteImageTarget has set the loaded bitmap and shows it.
                mImageBase.setVisibility(View.INVISIBLE);
                int imageWidth = getResources().getDisplayMetrics().widthPixels;
                RequestOptions options= new RequestOptions();
                // A square crop the width of the screen, with memory and disk caching off, so each
                // load decodes the file again.
                options.centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .override(imageWidth,imageWidth);
                // The target, not the view, receives the bitmap, so the sticker can be loaded
                // after the base image is ready.
                NoteImageTarget target = new NoteImageTarget(NoteWriteActivity.this,imageWidth);
                GlideUtil.draw(getApplicationContext(), baseImagePath,options,target);
                break;
        }
        // Horizontal tag row; the smooth-scroll manager is what onTagClick casts to when scrolling
        // to a newly selected tag.
        SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);

        // 어댑터 셋팅
        setAdapter();

        // 업데이트 모드일 경우
        if (caller == ReqFrom.Update || caller == ReqFrom.UpdateHomeCare) {
            // Also sets mPrivateMode from the post, so the icon choice below has to come after it.
            setDataOfUpdateMode();
        } else if (caller == ReqFrom.Plan3Daily || caller == ReqFrom.Plan3Complete) {
            //홈케어 프로그램의 3일플랜 작성 모드일 경우
            setDataOfHomeCareMode();
        }
        // Asynchronous; the tags appear in the adapter only when the response arrives.
        getTagsData();


        //비밀여부 모드에 따른 아이콘 셋팅
        if (mPrivateMode) {
            // Reflects mPrivateMode after setDataOfUpdateMode may have turned it on.
            mBtnOpenClose.setBackground(getResources().getDrawable(R.drawable.selector_note_private));
        } else {
            mBtnOpenClose.setBackground(getResources().getDrawable(R.drawable.selector_note_public));
        }

        // Tapping the image opens the note gallery only while no image has been chosen; the pick
        // comes back through onActivityResult.
        mImageBase.setOnClickListener(v -> {
            if (this.caller != ReqFrom.NewSkinNote) return;
            IntentUtil.goNoteGallery(NoteWriteActivity.this);
        });
    }

    //갤러리에서 다시선택했을때 생성
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed picture selection is handled; any other request or result code is
        // ignored.
        if (requestCode == Skin10Constants.REQUEST_SELECT_PICTURE && resultCode == Skin10Constants.RESULT_SELECT_PICTURE_DONE) {
            updatePictureFromResult(data);
        }
    }

    /**
     * Replaces the image of a new note with the one picked in the gallery and moves the screen out
     * of NewSkinNote mode.
     */
    private void updatePictureFromResult(Intent data ) {
        // Ignored when there is no result data or the screen is no longer in NewSkinNote mode, so
        // a second pick after the first one does nothing here.
        if( data == null ) return;
        if (this.caller != ReqFrom.NewSkinNote) return;
        //Intent data로부터 데이터 추출
        this.stickerId = data.getIntExtra("sticker_id",-1);
        this.baseImagePath = data.getStringExtra("img_path");
        //기본 이미지 설정
        if( this.baseImagePath == null ){
            // Falls back to the camera path; with neither path the mode stays NewSkinNote and
            // nothing is loaded.
            this.baseImagePath = data.getStringExtra("photo_path");
            if( this.baseImagePath == null ) return;
            this.caller = ReqFrom.Camera;
        } else {
            this.caller = ReqFrom.Gallery;
        }

        float scale = getResources().getDisplayMetrics().density; // 기기의 해상도에 따른 pixel / dp 값
        ViewGroup.LayoutParams params = mImageBase.getLayoutParams();
        // Enlarges the placeholder to 210dp now that an image exists; at density 3.0 that is
        // 630.5, truncated to 630 px.
        params.width = params.height = (int) (210 * scale + 0.5f);
        mImageBase.setLayoutParams(params);
        // Hidden until NoteImageTarget shows the new bitmap.
        mImageBase.setVisibility(View.INVISIBLE);

        int imageWidth = getResources().getDisplayMetrics().widthPixels;
        // The file scheme is added only for this load; baseImagePath itself keeps the raw path.
        String _path = "file://" + this.baseImagePath;
        RequestOptions options= new RequestOptions();
        options.centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(imageWidth,imageWidth);
        NoteImageTarget target = new NoteImageTarget(NoteWriteActivity.this,imageWidth);
        GlideUtil.draw(getApplicationContext(), _path,options,target);
        //텍스트 바뀐뒤에 이미지가 변경된 경우에는 텍스트는 변경하지 않는다.
        if(mPostTextView.getText().length() <= 0){
            // With no text yet, the complete button stays disabled.
            return;
        }else{
            // Text written before the image was picked can now be submitted, since caller has left
            // NewSkinNote.
            mBtnComplete.setEnabled(true);//글쓰기로 이동하는 버튼은 활성화
            LogUtil.log(this.getClass(),"updatePictureFromResult", "길이확인 후 풀었음");
            return;
        }
    }

    /**
     * 파라미터에서 구성된 PostInfo 항목에 따라 UI 구성
     */
    private void setDataOfUpdateMode() {
        // 글 데이터 셋팅
        mPostTextView.setText(postInfo.data);
        // Fills both the preview and the editor with the stored text, so the user edits from the
        // current content.
        mEdit.setText(postInfo.data);
        // Puts the cursor after the last character of the existing text.
        mEdit.setSelection(postInfo.data.length());

        mTagSelectLayout.setVisibility(View.VISIBLE);

        //비밀설정값 확인
        if (postInfo.state == Skin10Constants.STATE_PRIVATE) {
            // mPrivateMode starts false, so only the private case needs handling here.
            mBtnOpenClose.setBackground(getResources().getDrawable(R.drawable.selector_note_private));
            mPrivateMode = true;
        }

        // 태그 데이터 셋팅 (a post without tags keeps an empty list)
        mPostInfoTagList = new ArrayList<>();
        // A post without tags keeps the empty list, so the tag response then selects nothing.
        if (postInfo.tags != null) {
            // Splits on commas, trims each part and drops blanks: " a, ,b" becomes [a, b].
            String[] tagArray = postInfo.tags.split(",");
            String tag;
            for (String t : tagArray) {
                tag = t.trim();
                if (tag.length() > 0) mPostInfoTagList.add(tag);
            }
        }
    }

    /**
     * Puts the default plan tag first with id 0 and selected, and makes mTagLastSelPos 0; server
     * tags are appended after it later, and isSelectedTags keeps the same name from being added
     * again.
     */
    private void setDataOfHomeCareMode() {
        mTagSelectLayout.setVisibility(View.VISIBLE);
        mSelectedTagsList = new ArrayList<>();
        mSelectedTagsList.add(plan3DefaultTag);
        mAdapter.addItem(new NoteTagItem(0,plan3DefaultTag, this));
        mAdapter.getItem(0).setSelected(true);
        // 마지막 선택 태그 포츠 재설정하기
        if (mSelectedTagsList.size() > 0) mTagLastSelPos = mSelectedTagsList.size() - 1;
    }

    /**
     * 어댑터 셋팅
     */
    private void setAdapter() {
        //Adapter setting
        ArrayList<NoteTagItem> adapterData = new ArrayList<>();
        // A new adapter with an empty list replaces any earlier one, which is how a tag retry
        // starts again from nothing.
        mAdapter = new FlexibleAdapter<>(adapterData, this, true);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Posted 50 ms later, so focus and the keyboard are requested after the edit layout that was
     * just made visible.
     */
    private void showIME(final EditText editText) {
        mHandler.postDelayed(() -> {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }, 50);
    }

    /**
     * Uses the window token of the edit text, so the keyboard is closed for that window.
     */
    private void hideIME(final EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Null-checked because it can also be called from request callbacks.
     */
    private void showProgressbar(boolean isShow) {
        if (mProgressBar != null) mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Back first leaves the edit layout and returns to the preview; only from the preview does it
     * close the screen.
     */
    @Override
    public void onBackPressed() {
        if (mEditLayout.getVisibility() == View.VISIBLE) {
            hideIME(mEdit);
            mTxtTitle.setText(R.string.title_community);
            mMainLayout.setVisibility(View.VISIBLE);
            mEditLayout.setVisibility(View.GONE);

            if (this.caller == ReqFrom.NewSkinNote) {
                // A new note without an image cannot be submitted, so the button is disabled
                // again.
                mBtnComplete.setEnabled(false); // 새 스킨노트 글쓰기는 종료 했을 때 이미지, 텍스트 없이 글을 업로드 할 수 없다.
            }
        } else {
            // Tells the caller that nothing was saved.
            setResult(Skin10Constants.RESULT_POST_UPDATE_CANCEL);
            finish();
        }
    }


    /**
     * Sets up the back, complete and private buttons and the tap on the preview text that opens
     * the editor.
     */
    private void buttonControl() {
        //뒤로가기 버튼
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        //2. 메뉴관련 이미지 설정!
        findViewById(R.id.btnSideMenuImg).setVisibility(View.GONE);
        findViewById(R.id.btnSideMenuText).setVisibility(View.VISIBLE);

        //4. 글쓰기 버튼 클릭이벤트
        switch (caller) {
            case Update:
            case UpdateHomeCare:
                // Edits start enabled because the existing post already has text; new posts wait
                // until the editor is opened.
                this.mBtnComplete.setEnabled(true);
                break;
            default:
                this.mBtnComplete.setEnabled(false);
        }
        //완료 버튼 클릭 했을 때
        mBtnComplete.setOnClickListener(v -> {
            // The same button confirms the editor when it is open, and submits the post when the
            // preview is shown.
            if (mEditLayout.getVisibility() == View.VISIBLE) {  //길이 확인 후 글썻을 때
                //작성중인 글을 Post 텍스트로 반영
                hideIME(mEdit);
                // Copies the typed text into the preview, which is where addNote and updateNote
                // read the comment from.
                mPostTextView.setText(mEdit.getText()); //텍스트 설정
                //스킨노트 작성 레이아웃으로 전환
                mTxtTitle.setText(R.string.title_community);
                mMainLayout.setVisibility(View.VISIBLE);
                mEditLayout.setVisibility(View.GONE);
                //글쓰기 완료 버튼 비활성화
                if (this.caller == ReqFrom.NewSkinNote || mPostTextView.getText().length() < 1) {
                    // Disabled after leaving the editor with empty text, or in a new note that
                    // still has no image.
                    mBtnComplete.setEnabled(false);
                }
            } else {        //글쓰기 완료 버튼 클릭 했을 땐 (글이 있는지 체크 후 업로드)
                // A new note without a picked image shows a hint instead of submitting.
                if (this.caller == ReqFrom.NewSkinNote) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_comm_gallery_toast), Toast.LENGTH_LONG).show();
                    return;
                }
                // Kept disabled while the request runs; WriteNoteCallback enables it again.
                mBtnComplete.setEnabled(false);//글쓰기로 이동하는 버튼 비활성화

                if (this.caller == ReqFrom.Update || this.caller == ReqFrom.UpdateHomeCare) {
                    // Edits send only text, tags and privacy; the image is not uploaded again.
                    updateNote();
                } else {
                    //프로그레스바 보여주기
                    //이미지 저장 + 서버요청
                    showProgressbar(true);
                    // Uses the bitmap that NoteImageTarget put into the image view.
                    Bitmap bitmap = ((BitmapDrawable) mImageBase.getDrawable()).getBitmap();
                    //스티커 이미지가 보이면 합치기
                    if(mImageSticker.getVisibility() == View.VISIBLE){
                        // Draws the sticker at the top-left onto the base bitmap itself, so the
                        // saved file contains both layers.
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawBitmap(bitmap, 0f, 0f, null);
                        Bitmap stickerImage = ((BitmapDrawable)mImageSticker.getDrawable()).getBitmap();

                        canvas.drawBitmap(stickerImage,0f,0f,null);
                        canvas.save();
                    }
                    // The same file name is used for every post, so each save overwrites the
                    // previous file in the app's files directory.
                    String fileName = "post_img.jpg";
                    // A null path means the file could not be written, and then no request is
                    // sent.
                    mFullImagePath = ImageUtil.saveBitmapToFile(bitmap, getFilesDir(), fileName);
                    showProgressbar(false);
                    if (mFullImagePath != null) {
                        addNote();
                    } else  //업로드 실패
                    {
                        mFullImagePath = null;
                    }
                }
            }
        });

        //비밀버튼
        mBtnOpenClose.setOnClickListener(v -> {
            // Only the local flag and icon change; the value is sent with the next add or update
            // request.
            mPrivateMode = !mPrivateMode;
            if (mPrivateMode) {
                mBtnOpenClose.setBackground(getResources().getDrawable(R.drawable.selector_note_private));
            } else {
                mBtnOpenClose.setBackground(getResources().getDrawable(R.drawable.selector_note_public));
            }
        });

        // 에디트 모드 전환
        mPostTextView.setOnClickListener(new ChangeWriteModeListener());
        // Shows the tag row in every mode.
        mTagSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 태그 선택 콜백
     */
    @Override
    public void onTagClick(int id, boolean selected, String text) {
        // Finds the adapter position of the clicked tag by its item id, because earlier moves have
        // changed the positions.
        int pos = -1;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            NoteTagItem item = mAdapter.getItem(i);
            if (item.getIndex() == id) {
                pos = i;
                break;
            }
        }

        if (selected) {
            // Selecting grows the selected block by one and moves the tag to its new end: with
            // [A,B | C,D,E] and boundary 1, selecting E gives [A,B,E | C,D] and boundary 2.
            mTagLastSelPos++;//선택되었으니 목표포지션 후위인크리먼트
            mAdapter.getItem(pos).setSelected(true);
            mAdapter.moveItem(pos, mTagLastSelPos);//마지막으로 이동

            // Scrolls 100 ms later so the moved item is in place first.
            mHandler.postDelayed(() -> {
                ((SmoothScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).smoothScrollToPosition(mRecyclerView, null, mTagLastSelPos);
            }, 100);
        } else {
            // Deselecting moves the tag to the very end and shrinks the block: from [A,B,E | C,D],
            // deselecting A gives [B,E | C,D,A] with boundary 1.
            int lastPos = mAdapter.getItemCount() - 1;//끝으로 감
            mTagLastSelPos--; //마지막 목표 포지션 감소
            mAdapter.getItem(pos).setSelected(false);
            mAdapter.moveItem(pos, lastPos);
        }
    }

    /**
     * Linear search by exact name; with no selection list it always answers false.
     */
    private boolean isSelectedTags(String tagName) {
        if (mSelectedTagsList == null) return false;

        for (String tag : mSelectedTagsList) {
            if (tag.equals(tagName)) return true;
        }
        return false;
    }

    private void getTagsData() {
        // Without a login token no request is made and no error is shown.
        String token = PrefUtil.getLoginToken(getApplicationContext());
        if (token == null) {
            return;
        }
        // Tells the server whether tags are wanted for the home-care program.
        boolean isHomeCareProgram = (caller == ReqFrom.Plan3Daily || caller == ReqFrom.Plan3Complete || caller == ReqFrom.UpdateHomeCare);

        Call<RespStringListModel> getTagsCall = ServerApiService.getApi().getTagList(token, isHomeCareProgram);
        getTagsCall.enqueue(new Callback<RespStringListModel>() {
            @Override
            public void onResponse(Call<RespStringListModel> call, Response<RespStringListModel> response) {
                boolean success = false;
                if (response.isSuccessful()) {
                    RespStringListModel respModel = response.body();
                    // Only a result code of 0 with a data list counts as success; anything else
                    // ends in the retry screen.
                    if (respModel.header.resultCode == 0 && respModel.data != null) {
                        //데이터 들어와서
                        List<String> tagsList = respModel.data;
                        int tagCount = tagsList.size();
                        // New items are numbered from the current adapter size, which is 1 in the
                        // home-care modes because of the default tag.
                        int index = mAdapter.getItemCount();
                        // 업데이트 모드일 경우 처리
                        if (caller == ReqFrom.Update || caller == ReqFrom.UpdateHomeCare) {
                            // Keeps only the post's tags that the server still lists, in the
                            // post's order: post tags [x,y] with server list [y,z,x] give [x,y].
                            mSelectedTagsList = new ArrayList<>();
                            for (int i = 0; i < mPostInfoTagList.size(); i++) {
                                for (int j = 0; j < tagCount; j++) {
                                    if (mPostInfoTagList.get(i).equals(tagsList.get(j))) {
                                        mSelectedTagsList.add(mPostInfoTagList.get(i));
                                        break;
                                    }
                                }
                            }
                            for (int i = 0; i < mSelectedTagsList.size(); i++) {
                                mAdapter.addItem(new NoteTagItem(i, mSelectedTagsList.get(i), NoteWriteActivity.this));
                                mAdapter.getItem(i).setSelected(true);
                            }
                            // Server tags are numbered after the selected ones so that item ids
                            // stay unique.
                            index = mAdapter.getItemCount();

                            // 마지막 선택 태그 포츠 재설정하기
                            mTagLastSelPos = mSelectedTagsList.size() - 1;
                        }

                        // Modes with pre-selected tags append only the tags not already at the
                        // front; plain modes add every server tag with its list index as id.
                        for (int i = 0; i < tagCount; i++) {
                            if (caller == ReqFrom.Update || caller == ReqFrom.UpdateHomeCare
                                    || caller == ReqFrom.Plan3Daily || caller == ReqFrom.Plan3Complete) {
                                if (!isSelectedTags(tagsList.get(i))) {
                                    mAdapter.addItem(new NoteTagItem(index, tagsList.get(i), NoteWriteActivity.this));
                                    index++;
                                }
                            } else {
                                mAdapter.addItem(new NoteTagItem(i, tagsList.get(i), NoteWriteActivity.this));
                            }

                        }
                        success = true;
                    } else {
                        LogUtil.log(this.getClass(), "getTagsData", "실패처리필요");
                    }
                } else {//네트워크 성공 실패처리
                    LogUtil.log(this.getClass(), "getTagsData", "실패처리필요");
                }
                // Shows the error layout with a retry that reloads the tags.
                if (!success) {
                    String errMsg = getString(R.string.error_network_state);
                    showError(errMsg, RetryType.TagsList);
                }
            }

            @Override
            public void onFailure(Call<RespStringListModel> call, Throwable t) {
                String errMsg = getString(R.string.error_network_state);
                showError(errMsg, RetryType.TagsList);
            }
        });
    }

    /**
     * Opens the community list and closes this screen.
     */
    private void launchMySkinNoteList() {
        IntentUtil.goCommunityList(this, false, R.string.title_community);
        finish();
    }

    /**
     * 글 등록/수정 응답 처리
     */
    class WriteNoteCallback extends CommonCallback<NoteWriteActivity, RespIntModel> {
        /**
         * Shared by addNote and updateNote; the progress bar is passed on to the base callback.
         */
        WriteNoteCallback(NoteWriteActivity activity, ProgressBar progressBar) {
            super(activity, progressBar);
        }

        /**
         * On result code 0 it marks the post as saved; a non-zero data value opens the coupon
         * dialog for that value, and its dismissal finishes the screen through
         * onCouponIssueDismiss, while zero goes straight to the list.
         */
        @Override
        protected Integer processResponse(boolean isSuccess, RespIntModel respModel) {
            boolean isSucceed = false;
            if (isSuccess && respModel.header.resultCode == 0) {
                setResult(Skin10Constants.RESULT_POST_UPDATE_DONE);
                if (respModel.getData() != 0) {
                    NoteWriteActivity activity = refActivity.get();
                    IntentUtil.goCouponIssue(activity.getFragmentManager(), respModel.getData(), activity);
                } else  launchMySkinNoteList();
                isSucceed = true;
            }

            //글쓰기로 이동하는 버튼 활성화
            mBtnComplete.setEnabled(true);
            LogUtil.log(NoteWriteActivity.class,"addNote", "풀었음");

            if (!isSucceed) {
                String errMsg = getString(R.string.error_network_state);
                // The retry repeats the request that matches the current mode.
                RetryType retryType = (caller == ReqFrom.Update || caller == ReqFrom.UpdateHomeCare)
                        ? RetryType.UpdateNote : RetryType.AddNote;
                showError(errMsg, retryType);
            }
            return null;
        }
    }

    /**
     * 글 등록하기
     */
    private void addNote() {
        // Joins the selected prefix of the adapter into the tag string: with boundary 2 and
        // [A,B,C,D] it gives "A,B,C", and with -1 an empty string.
        Context context = getApplicationContext();
        String filePath = mFullImagePath;
        String token = PrefUtil.getLoginToken(context);
        if (token == null) {
            return;
        }
        //프로그레스바 호출
        showProgressbar(true);
        StringBuilder sb = new StringBuilder();

        if (mTagLastSelPos != -1) {
            sb.append(mAdapter.getItem(0).getTagText());
        }

        for (int i = 1; i <= mTagLastSelPos; i++) {
            sb.append(",");
            sb.append(mAdapter.getItem(i).getTagText());
        }


        String tags = sb.toString();

        String comment = mPostTextView.getText().toString();
        File file = new File(filePath);
        // Sends the saved JPEG from mFullImagePath as an image part.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // Only the Plan3 modes are sent as home-care posts.
        boolean isHomeCareMode = (this.caller == ReqFrom.Plan3Daily || this.caller == ReqFrom.Plan3Complete);
        Call<RespIntModel> reqAddMySkinNote = ServerApiService.getApi().addMySkinNote(token, 0, tags, comment, mPrivateMode, "", requestFile, isHomeCareMode);

        //콜 시작
        reqAddMySkinNote.enqueue(new WriteNoteCallback(NoteWriteActivity.this, mProgressBar));
    }

    /**
     * 글을 업데이트하기
     */
    private void updateNote() {
        // Builds the tag string the same way as addNote and sends text, tags and privacy for the
        // existing post id.
        Context context = getApplicationContext();
        int postId = postInfo.id;

        String token = PrefUtil.getLoginToken(context);
        if (token == null) {
            return;
        }
        //콜 시작전에 프로그래스바 보이게 하기
        showProgressbar(true);

        StringBuilder sb = new StringBuilder();
        if (mTagLastSelPos != -1) {
            sb = new StringBuilder(mAdapter.getItem(0).getTagText());
        }

        for (int i = 1; i <= mTagLastSelPos; i++) {
            sb.append(",");
            sb.append(mAdapter.getItem(i).getTagText());
        }

        String comment = mPostTextView.getText().toString();
        // Only posts opened as home-care posts are sent with the home-care flag.
        boolean isHomeCareMode = (this.caller == ReqFrom.UpdateHomeCare);
        Call<RespIntModel> updatePostCall = ServerApiService.getApi().updateMySkinNote(token, postId, sb.toString(), comment, mPrivateMode, "", isHomeCareMode);
        updatePostCall.enqueue(new WriteNoteCallback(this, mProgressBar));
    }

    /**
     * 재시도 버튼 보여주고
     */
    private void showError(String msg, RetryType type) {
        //메인레이아웃가림처리
        mMainLayout.setVisibility(View.GONE);
        // Hides the main layout behind the error layout; the retry handler is replaced on each
        // call, so it always repeats the latest failed request.
        mRLayoutErr.setVisibility(View.VISIBLE);

        findViewById(R.id.retry).setOnClickListener(v -> {
            mMainLayout.setVisibility(View.VISIBLE);
            mRLayoutErr.setVisibility(View.GONE);
            switch (type) {
                case TagsList:
                    // A fresh empty adapter keeps the reloaded tags from being appended to the old
                    // ones. The home-care modes get their selected default tag back first.
                    setAdapter();
                    // Starts from a new empty adapter and, in the Plan3 modes, puts the default
                    // tag back before reloading.
                    if (caller == ReqFrom.Plan3Daily || caller == ReqFrom.Plan3Complete) setDataOfHomeCareMode();
                    getTagsData();
                    break;
                case AddNote:
                    addNote();
                    break;
                case UpdateNote:
                default:
                    updateNote();
                    break;
            }
        });
    }

    /**
     * 글쓰기 모드로 이동
     */
    class ChangeWriteModeListener implements View.OnClickListener {

        /**
         * Switches the header and layouts to the editor and opens the keyboard; the complete
         * button then acts as the confirm button.
         */
        @Override
        public void onClick(View view) {
            mTxtTitle.setText(R.string.title_comm_write);
            mMainLayout.setVisibility(View.GONE);
            mEditLayout.setVisibility(View.VISIBLE);

            showIME(mEdit);
            // Enabled even with empty text; leaving the editor disables it again when the text is
            // empty.
            mBtnComplete.setEnabled(true);//글쓰기로 이동하는 버튼 활성화
            LogUtil.log(NoteWriteActivity.class,"ChangeWriteModeListener.onClick", "풀었음");
        }
    }

    /**
     * Closing the coupon dialog ends the screen.
     */
    @Override
    public void onCouponIssueDismiss() {
        finish();
    }

    /**
     * 이미지가 로드됐을 때 스티커 이미지 로드를 위한 타겟
     */
    class NoteImageTarget extends SimpleTarget<Bitmap> {

        /**
         * Checked in onResourceReady so the views are touched only while the activity is still
         * reachable.
         */
        private final WeakReference<NoteWriteActivity> activity;
        private final int imageWidth;

        NoteImageTarget(NoteWriteActivity _activity,int _imageWidth){
            super();
            this.activity = new WeakReference<>(_activity);
            this.imageWidth = _imageWidth;
        }


        /**
         * Shows the loaded base image, then loads a sticker with the same square options: the
         * resource given by stickerId when set, else the plan sticker path in the Plan3 modes,
         * else none.
         */
        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            if(this.activity != null && this.activity.get() != null) {
                Context context = this.activity.get().getApplicationContext();
                mImageBase.setImageBitmap(bitmap);
                mImageBase.setVisibility(View.VISIBLE);

                // Caching is off here too, so the sticker is decoded afresh each time.
                RequestOptions options = GlideUtil.getRequestOptions(GlideUtil.MODE.CENTER_CROP, imageWidth, imageWidth).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);

                if (stickerId != -1) {
                    GlideUtil.draw(context, stickerId, mImageSticker, options);
                    mImageSticker.setVisibility(View.VISIBLE);

                } else if (caller == ReqFrom.Plan3Daily || caller == ReqFrom.Plan3Complete) {
                    // Reached only when no sticker id was given, which is also the only case where
                    // onCreate read this path.
                    GlideUtil.draw(context, plan3StickerImagePath, mImageSticker, options);
                    mImageSticker.setVisibility(View.VISIBLE);
                }
            }else{
                return;
            }
        }
    }

}
