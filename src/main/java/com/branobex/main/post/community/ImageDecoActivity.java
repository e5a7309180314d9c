/*
 * Lets the user lay one of a fixed row of stickers over a picture and passes the choice on to the
 * note-writing screen. onCreate works out which of four entry flows started it from the intent
 * extras, loads the base image through GlideUtil and fills a horizontal sticker list.
 * StickerSelectListener updates the highlighted item and the overlay, and stores the chosen
 * drawable id in a field that the continue button later reads. Gallery and camera flows return the
 * path and sticker id as the result and close; home-care flows start NoteWriteActivity for a
 * result and close only when it reports the post was updated.
 */
package com.branobex.main.post.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.post.community.item.ImageDecoStickerGapItem;
import com.branobex.main.post.community.item.ImageDecoStickerItem;
import com.branobex.model.PostInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.LogUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

public class ImageDecoActivity extends Activity {

    private String imagePath;
    private String imagePathPlan3;
    private CALLER caller;
    private ImageView stickerOverlayImage;
    private FlexibleAdapter<AbsItem> stickerAdapter;
    private PostInfo postInfo;
    /**
     * Holds -1 until a sticker is picked, so continuing with no choice sends -1 as the sticker id;
     * the cancel item is also built with -1 as its sticker drawable.
     */
    private int selectedStickerResourceId = -1;
    /**
     * The shorter screen side is used as both width and height so the base and overlay load as the
     * same square; a 1080x1920 screen gives 1080.
     */
    private int mImageWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comm_deco);

        findViewById(R.id.btnSideMenuImg).setVisibility(View.GONE);
        findViewById(R.id.btnSideMenuText).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.btnSideMenuText)).setText(R.string.action_continue);

        ((TextView)findViewById(R.id.title)).setText(R.string.title_picture);


        // Extras are tried in order and the first match wins: img_path gives GALLERY, photo_path
        // gives CAMERA, and from_homecare_program gives PLAN3ONE for "daily_complete" or
        // PLAN3COMPLETE for any other value. In the home-care flows imagePath stays null, which
        // later selects the post-image branch.
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("img_path");
        if(imagePath != null) {
            caller = CALLER.GALLERY;
        } else {
            imagePath = intent.getStringExtra("photo_path");
            if(imagePath != null) {
                caller = CALLER.CAMERA;
            } else {
                String callerString = intent.getStringExtra("from_homecare_program");
                if(callerString != null) {
                    if(callerString.equals("daily_complete")){
                        caller = CALLER.PLAN3ONE;
                    } else {
                        caller = CALLER.PLAN3COMPLETE;
                    }
                    imagePathPlan3 = intent.getStringExtra("homecare_complete_img_path");
                    final Bundle bundle = intent.getBundleExtra("bundle");

                    if (bundle != null && bundle.containsKey("data")) {
                        postInfo = bundle.getParcelable("data");
                    }
                }
            }
        }

        // With no recognised extra the screen closes at once; returning here keeps the setup below
        // from running, since the continue handler switches on caller.
        if(caller == null) {
            finish();
            return;
        }

        stickerOverlayImage = (ImageView)findViewById(R.id.img_sticker);
        stickerOverlayImage.setVisibility(View.GONE);

        ///sticker start
        stickerAdapter = new FlexibleAdapter<>(null, null, true);
        RecyclerView stickerRecyclerView = (RecyclerView)findViewById(R.id.imgDecoStickerView);
        SmoothScrollLinearLayoutManager linearLayoutManager = new SmoothScrollLinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        stickerRecyclerView.setLayoutManager(linearLayoutManager);

        stickerRecyclerView.setAdapter(stickerAdapter);

        // Must run after stickerOverlayImage is looked up, because every sticker item is built
        // with that view.
        addSticker();
        ///sticker end

        final ImageDecoActivity me = this;

        findViewById(R.id.btnBack).setOnClickListener(v -> me.onBackPressed());

        findViewById(R.id.btnSideMenu).setOnClickListener(v -> {
            //caller : gallery, camera, 홈케어
            Intent intentNext = new Intent(me.getApplicationContext(), NoteWriteActivity.class);
            switch (me.caller) {
                case GALLERY:
                    intentNext.putExtra("img_path", me.imagePath);
                    break;
                case CAMERA:
                    intentNext.putExtra("photo_path", me.imagePath);
                    break;
                // Covers both home-care flows; the sticker id is added here as well because this
                // branch returns before the shared put below.
                default:
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("data", me.postInfo);
                    intentNext.putExtra("bundle", bundle);
                    if(me.caller == CALLER.PLAN3ONE) {
                        intentNext.putExtra("from_homecare_program", "daily_complete");
                    } else {
                        intentNext.putExtra("from_homecare_program", "full_complete");
                    }
                    intentNext.putExtra("homecare_complete_img_path", me.imagePathPlan3);

                    intentNext.putExtra("sticker_id", me.selectedStickerResourceId);
                    me.startActivityForResult(intentNext, Skin10Constants.REQUEST_POST_UPDATE);
                    return;
            }
            intentNext.putExtra("sticker_id", me.selectedStickerResourceId);
            // For gallery and camera the intent aimed at NoteWriteActivity is not started here but
            // handed back as result data with RESULT_SELECT_PICTURE_DONE.
            me.setResult(Skin10Constants.RESULT_SELECT_PICTURE_DONE, intentNext);
            me.finish();
        });

        ImageView imageBaseView = (ImageView)findViewById(R.id.img_base);


        mImageWidth = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);

        RequestOptions requestOptions = GlideUtil.getRequestOptions(GlideUtil.MODE.CENTER_CROP, mImageWidth, mImageWidth);
        // The image is decoded fresh each time instead of being taken from Glide's memory cache.
        requestOptions.skipMemoryCache(true);

        // Gallery and camera draw the local file as the base; home-care draws the post's mainImg
        // as the base and shows the home-care image in the overlay view, where a chosen sticker
        // later replaces it.
        if (imagePath != null) {
            GlideUtil.draw(this, "file://" + imagePath, imageBaseView, requestOptions);
        } else {
            GlideUtil.draw(this, postInfo.mainImg, imageBaseView, requestOptions);
            GlideUtil.draw(this, "file://" + imagePathPlan3, stickerOverlayImage, requestOptions);
            stickerOverlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills adapter positions 0 to 6: gap items at both ends, the cancel item at 1 and four
     * stickers at 2 to 5, each id matching its position. selected() reads items by these
     * positions, so the order matters.
     */
    private void addSticker() {

        StickerSelectListener l = new StickerSelectListener();

        stickerAdapter.addItem(new ImageDecoStickerGapItem(0));
        // The true flag marks this as the cancel item, and it carries -1 in place of a sticker
        // drawable.
        stickerAdapter.addItem(new ImageDecoStickerItem(1, R.drawable.btn_sticker_cancle, -1, stickerOverlayImage, true, l));
        stickerAdapter.addItem(new ImageDecoStickerItem(2, R.drawable.sticker_btn_01, R.drawable.sticker_01, stickerOverlayImage, false, l));
        stickerAdapter.addItem(new ImageDecoStickerItem(3, R.drawable.sticker_btn_02, R.drawable.sticker_02, stickerOverlayImage, false, l));
        stickerAdapter.addItem(new ImageDecoStickerItem(4, R.drawable.sticker_btn_03, R.drawable.sticker_03, stickerOverlayImage, false, l));
        stickerAdapter.addItem(new ImageDecoStickerItem(5, R.drawable.sticker_btn_04, R.drawable.sticker_04, stickerOverlayImage, false, l));
        stickerAdapter.addItem(new ImageDecoStickerGapItem(6));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Skin10Constants.REQUEST_POST_UPDATE:
                // Only RESULT_POST_UPDATE_DONE closes this screen; any other result leaves the
                // user here to pick again.
                if (resultCode == Skin10Constants.RESULT_POST_UPDATE_DONE) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the launching screen receives the default
        // RESULT_CANCELED; the back button above goes through here as well.
        finish();
    }

    /**
     * An inner class, so it reads and writes the activity's caller, adapter, overlay and selected
     * id directly.
     */
    public class StickerSelectListener {
        public void selected(int position) {
            LogUtil.log(getClass(), "selected", "position=" + position);

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.imgDecoStickerView);
            int itemCount = stickerAdapter.getItemCount();

            // Walks every adapter position; positions whose holders are not currently laid out
            // give null, which the instanceof check skips, just as it skips the gap items.
            for (int i = 0; i < itemCount; i++) {

                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if(viewHolder instanceof ImageDecoStickerItem.ViewHolder) {

                    ImageDecoStickerItem.ViewHolder holder = (ImageDecoStickerItem.ViewHolder) viewHolder;
                    if (holder != null) {
                        if (i == position) {
                            holder.selected();
                        } else {
                            holder.unSelected();
                        }
                    }
                }
            }

            // The position must belong to a sticker or cancel item; the gap items at 0 and 6 would
            // fail this cast.
            ImageDecoStickerItem imageDecoStickerItem = (ImageDecoStickerItem)stickerAdapter.getItem(position);

            // In the home-care flows, cancel clears the chosen sticker, puts the home-care image
            // back in the overlay and returns early.
            if (imageDecoStickerItem.isCancel()) {
                if (caller == CALLER.PLAN3ONE || caller == CALLER.PLAN3COMPLETE) {
                    // The cancel item's id is kept, and the home-care image is reloaded into the
                    // overlay in place of a sticker.
                    selectedStickerResourceId = imageDecoStickerItem.getResSticker();
                    showImgHomeCareInfo();
                    return;
                }
            }

            selectedStickerResourceId = imageDecoStickerItem.getResSticker();

            // the overlay shows no image for the cancel item, while the raw id is kept for the next screen
            int overlayResourceId = selectedStickerResourceId;
            // The cancel id -1 becomes 0 here, while a real sticker drawable id passes unchanged.
            if (overlayResourceId <= 0) {
                overlayResourceId = 0;
            }
            stickerOverlayImage.setImageResource(overlayResourceId);
            stickerOverlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has effect only in the home-care flows; it reloads the same file with the same square size
     * as onCreate, with error and placeholder set to 0.
     */
    private void showImgHomeCareInfo() {
        if (caller == CALLER.PLAN3ONE || caller == CALLER.PLAN3COMPLETE) {
            String imageUrl = "file://" + imagePathPlan3;
            RequestOptions options = GlideUtil.getRequestOptions(GlideUtil.MODE.CENTER_CROP, mImageWidth, mImageWidth)
                    .error(0)
                    .placeholder(0).skipMemoryCache(true);
            GlideUtil.draw(this, imageUrl, stickerOverlayImage, options);
        }
    }

    /**
     * Records which flow opened the screen; it decides both which extras were read in onCreate and
     * which are sent on by the continue button.
     */
    private enum  CALLER {
        GALLERY,
        CAMERA,
        PLAN3ONE,
        PLAN3COMPLETE
    }
}
