// Stand-in for the absent media picker library com.zhihu.matisse: takes a photo with the camera app into a file.
package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;

public class MediaStoreCompat {

    private final Activity activity;
    private CaptureStrategy captureStrategy;
    private Uri currentPhotoUri;

    public MediaStoreCompat(Activity activity) {
        this.activity = activity;
    }

    public void setCaptureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
    }

    /**
     * Asks the camera app for a photo written to a new file in the app's own pictures folder (public or not,
     * the app's folder needs no storage permission), handed over through the strategy's FileProvider.
     */
    public void dispatchCaptureIntent(Context context, int requestCode) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        currentPhotoUri = FileProvider.getUriForFile(context, captureStrategy.authority, photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public Uri getCurrentPhotoUri() {
        return currentPhotoUri;
    }
}
