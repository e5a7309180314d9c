package com.branobex.community;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branobex.AppRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


import static org.robolectric.Shadows.shadowOf;

/** The device's part in the community tests: the signed-in user, permission answers, results, the picture store. */
final class Device
{
    private Device()
    {
    }

    /** The user allows the permissions the activity asked for last. */
    static void grantRequested(Activity activity)
    {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AppRunner.idle();
    }

    /** Hands a finished activity's result back to the activity that started it for one. */
    static void returnResult(Activity parent, Activity child)
    {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppRunner.idle();
    }

    /** A row of a list, scrolled into view. */
    static View row(RecyclerView rows, int position)
    {
        if (rows.findViewHolderForAdapterPosition(position) == null)
        {
            rows.scrollToPosition(position);
            AppRunner.idle();
        }
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view of a bottom sheet (or other support dialog fragment) shown under a tag. */
    static View sheet(AppCompatActivity activity, String tag)
    {
        AppRunner.idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return sheet.getDialog().getWindow().getDecorView();
    }

    /** A picture file of one colour, with a square of another at its top-left corner. */
    static File picture(String name, int width, int height, int color, int corner) throws IOException
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        for (int y = 0; y < height / 4; y++)
        {
            for (int x = 0; x < width / 4; x++)
            {
                bitmap.setPixel(x, y, corner);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** The device's picture store (MediaStore's images and thumbnails), holding the given files. */
    static MediaProvider mediaStore(List<File> pictures)
    {
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        provider.pictures.addAll(pictures);
        return provider;
    }

    public static final class MediaProvider extends ContentProvider
    {
        final List<File> pictures = new ArrayList<>();
        /** Pictures the store keeps no thumbnail for. */
        final List<File> withoutThumbnail = new ArrayList<>();

        @Override
        public boolean onCreate()
        {
            return true;
        }

        /** Pictures newest (highest id) first; a picture's id is its place in the list plus one. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI))
            {
                File picture = pictures.get(Integer.parseInt(selectionArgs[0]) - 1);
                if (!withoutThumbnail.contains(picture))
                {
                    cursor.addRow(new Object[]{picture.getPath()});
                }
                return cursor;
            }
            for (int id = pictures.size(); id > 0; id--)
            {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                {
                    row[i] = MediaStore.Images.Media._ID.equals(projection[i]) ? String.valueOf(id) : pictures.get(id - 1).getPath();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }
}
