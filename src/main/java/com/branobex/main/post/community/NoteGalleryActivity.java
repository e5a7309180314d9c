/*
 * Shows the device's images in a three-column grid, highest media id first, after a leading camera
 * entry, and loads them 32 cursor rows at a time as the list scrolls. onCreate builds the adapter
 * and starts the first load once camera and storage permissions are held. onLoadMore and
 * processPermissionGranted call loadData with galleryPosition, the cursor row where the next page
 * starts, and meetLast stops further loads once the store is exhausted. Each page looks up a
 * thumbnail per image and leaves out images that have none. A tapped entry opens
 * NoteCameraActivity or ImageDecoActivity, and a finished selection is returned to this activity's
 * caller.
 */
package com.branobex.main.post.community;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.common.item.GalleryItem;
import com.branobex.main.common.item.ProgressItem;
import com.branobex.template.PermissionActivity;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class NoteGalleryActivity extends PermissionActivity
        implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.EndlessScrollListener
{
    /**
     * Number of cursor rows read per page; images left out for lack of a thumbnail still count
     * toward it, so a page can hold fewer items.
     */
    private final int GALLERY_PAGE_COUNT = 32;

    private FlexibleAdapter<AbsItem> adapter;
    /**
     * Footer item the adapter shows while more can load; it is detached with
     * setEndlessProgressItem(null) once meetLast is set.
     */
    protected final ProgressItem endlessProgressItem = new ProgressItem(Integer.MAX_VALUE);

    private ProgressBar progressBar;
    /**
     * Cursor row at which the next page starts; -1 means no page has loaded yet, which makes
     * loadData put the camera entry first.
     */
    private int galleryPosition = -1;
    /**
     * Set once a load finds no more rows; after that onLoadMore returns without querying.
     */
    private boolean meetLast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ((TextView)findViewById(R.id.title)).setText(R.string.title_community);
        findViewById(R.id.btnBack).setOnClickListener(v->onBackPressed());
        findViewById(R.id.btnSideMenu).setVisibility(View.GONE);

        RecyclerView rv = (RecyclerView)findViewById(R.id.galleryList);
        rv.setLayoutManager(new SmoothScrollGridLayoutManager(getApplicationContext(), 3));
        adapter = new FlexibleAdapter<>(null);
        rv.setAdapter(adapter);
        adapter.mItemClickListener = this;
        // Scrolling near the end calls onLoadMore, which fetches the next page from
        // galleryPosition.
        adapter.setEndlessScrollListener(this, endlessProgressItem);

        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        // Raised so the spinner draws over the grid.
        progressBar.bringToFront();

        // Loads only if both permissions are already held; otherwise the first load waits for
        // processPermissionGranted.
        if (checkPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            loadData(galleryPosition);
    }

    @Override
    protected void processPermissionGranted() {
        // Runs the load that onCreate could not start, from the current galleryPosition.
        loadData(galleryPosition);
    }

    @Override
    public void noMoreLoad(int newItemSize) {
        LogUtil.log(getClass(), "onMoreLoad", "newItemSize="+newItemSize);
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        LogUtil.log(this.getClass(), "onLoadMore",
                "lastPosition="+lastPosition+", currentPage="+currentPage+", galleryPosition(before)="+galleryPosition+", meetLast="+meetLast);
        // Stops further scroll events after the last page from querying the store again.
        if (meetLast)
            return;

        loadData(galleryPosition);
    }

    /**
     * Queries all images on every call and walks from row pos, so each page reopens the cursor; a
     * pos below zero means the first page. Items reach the adapter through onLoadMoreComplete, and
     * galleryPosition moves to the first unread row.
     */
    private void loadData(int pos) {
        showProgressBar(true);

        final String[] PROJECTION = new String[]{
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media._ID
        };
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                null,
                null,
                MediaStore.Images.ImageColumns._ID + " DESC");
        // With a null cursor the spinner is hidden and an alert shown, and neither galleryPosition
        // nor meetLast changes.
        if (cursor == null) {
            showProgressBar(false);
            MessageUtil.showAlertDialog(this, R.string.error_access_gallery);
        } else {
            // Ids continue from the adapter's current count, so they keep growing across pages.
            int itemId = adapter.getItemCount();
            List<AbsItem> items = new ArrayList<>();
            if (pos < 0) {
                // first page starts with the camera entry
                GalleryItem cameraItem = new GalleryItem(itemId++, this, null, null);
                items.add(cameraItem);

                // An empty store delivers only the camera entry.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    adapter.onLoadMoreComplete(items);
                    showProgressBar(false);
                    return;
                }
            } else {
                // A pos equal to the row count lands here, which happens when the previous page
                // ended exactly on the last row; the list then ends with no new items.
                if (!cursor.moveToPosition(pos)) {
                    meetLast = true;
                    adapter.setEndlessProgressItem(null);
                    cursor.close();
                    showProgressBar(false);
                    return;
                }
            }

            int index = cursor.getColumnIndex(PROJECTION[0]);
            int thumbIndex = cursor.getColumnIndex(PROJECTION[1]);

            // Counts rows read, not items added.
            int currPos = 0;
            do {
                String dataPath = cursor.getString(index);

                String thumbImgId = cursor.getString(thumbIndex);
                String thumbPath = getThumbnailPath(thumbImgId);
                if (thumbPath != null) {
                    GalleryItem galleryItem = new GalleryItem(itemId++, this, thumbPath, dataPath);
                    items.add(galleryItem);
                }

                currPos++;
                if (currPos >= GALLERY_PAGE_COUNT) {
                    // Steps past the last row read so that getPosition below names the first row
                    // of the next page. Example: pos 0 and 100 rows: 32 rows are read, the cursor
                    // moves to row 32, and galleryPosition becomes 32.
                    cursor.moveToNext();
                    break;
                }
            } while (cursor.moveToNext());

            // When the loop ends because moveToNext failed, the position equals the row count; for
            // example, 20 rows read from pos 0 leave galleryPosition at 20.
            galleryPosition = cursor.getPosition();
            adapter.onLoadMoreComplete(items);
            // A short page of the store ends the list; images skipped for want of a thumbnail
            // do not.
            if (currPos < GALLERY_PAGE_COUNT) {
                adapter.setEndlessProgressItem(null);
                meetLast = true;
            }

            cursor.close();
            showProgressBar(false);
        }
    }

    /**
     * Returns the stored thumbnail path for image id imgId. Returns null when the query gives no
     * cursor or no thumbnail row, and the caller then leaves that image out of the page.
     */
    private String getThumbnailPath(String imgId) {
        final String[] PROJECTION = new String[] {
                MediaStore.Images.Thumbnails.DATA
        };
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                PROJECTION,
                MediaStore.Images.Thumbnails.IMAGE_ID+"=?",
                new String[] {imgId},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(PROJECTION[0]);
                String thumbPath = cursor.getString(index);
                cursor.close();
                return thumbPath;
            } else {
                // asks the system to generate the missing thumbnail
                MediaStore.Images.Thumbnails.getThumbnail(cr, Long.parseLong(imgId), MediaStore.Images.Thumbnails.MINI_KIND, null);
                cursor.close();
            }
        }
        return null;
    }

    private void showProgressBar(boolean view) {
        // Does nothing until onCreate has found the view.
        if (progressBar != null) {
            LogUtil.log(this.getClass(), "showProgressBar", "view="+view);
            progressBar.setVisibility( view ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        AbsItem item = adapter.getItem(position);
        if (item != null && item instanceof GalleryItem) {
            GalleryItem galleryItem = (GalleryItem) item;
            // Position 0 is the camera entry that the first page puts ahead of the images.
            if (position != 0) {
                Intent intent = new Intent(this, ImageDecoActivity.class);
                intent.putExtra("img_path", galleryItem.getDataPath());
                // Both branches use the same request code, so onActivityResult treats a result
                // from either the same way.
                startActivityForResult(intent, Skin10Constants.REQUEST_SELECT_PICTURE);
            } else {
                Intent intent = new Intent(this, NoteCameraActivity.class);
                startActivityForResult(intent, Skin10Constants.REQUEST_SELECT_PICTURE);
                overridePendingTransition(R.anim.translate_in_right, 0);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(this.getClass(), "onActivityResult",
                "requestCode="+requestCode+", resultCode="+resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Only a finished selection closes the gallery, passing the caller the same result code
        // and data; other results leave it open.
        if (requestCode==Skin10Constants.REQUEST_SELECT_PICTURE && resultCode==Skin10Constants.RESULT_SELECT_PICTURE_DONE) {
            setResult(resultCode, data);
            finish();
            overridePendingTransition(0, R.anim.translate_out_right);
        }
    }
}
