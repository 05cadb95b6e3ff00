// Stand-in for the absent image crop library com.yalantis.ucrop: the crop screen. It crops the centre of the
// image to the aspect ratio, scales it down to the maximum size, shows it, and on OK writes it as JPEG.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the largest centred rectangle of the requested ratio and offers no gestures, unlike the
 * library's crop screen, where the user pans, zooms and rotates the image. An unreadable image or
 * a failed write ends with RESULT_CANCELED here, not the library's RESULT_ERROR with an error
 * extra. A successful result carries only the output Uri, without the crop size and offsets that
 * the library adds.
 */
public class UCropActivity extends Activity {

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            cropped = crop(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1f), intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        } catch (IOException e) {
            Log.e("UCrop", "cannot read the image", e);
        }
        if (cropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        int widgetColor = intent.getIntExtra(UCrop.EXTRA_TOOLBAR_WIDGET_COLOR, Color.WHITE);

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(intent.getIntExtra(UCrop.EXTRA_TOOLBAR_COLOR, Color.DKGRAY));
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setTextColor(widgetColor);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setTextColor(widgetColor);
        ok.setBackgroundColor(Color.TRANSPARENT);
        ok.setOnClickListener(v -> save(intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)));
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ImageView preview = new ImageView(this);
        preview.setImageBitmap(cropped);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.BLACK);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /** The largest centred rectangle of the ratio x:y, decoded no larger than needed and scaled to fit maxW x maxH. */
    private Bitmap crop(Uri source, float x, float y, int maxW, int maxH) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int w = bounds.outWidth;
        int h = Math.round(w * y / x);
        if (h > bounds.outHeight) {
            h = bounds.outHeight;
            w = Math.round(h * x / y);
        }
        int sample = 1;
        while (maxW > 0 && maxH > 0 && w / (sample * 2) >= maxW && h / (sample * 2) >= maxH) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap full;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            full = BitmapFactory.decodeStream(in, null, options);
        }
        if (full == null) {
            return null;
        }
        // The decoder may round the sampled size, so the rectangle is worked out again on what it gave.
        float scale = full.getWidth() / (float) bounds.outWidth;
        Rect rect = new Rect(0, 0, Math.min(full.getWidth(), Math.round(w * scale)), Math.min(full.getHeight(), Math.round(h * scale)));
        rect.offset((full.getWidth() - rect.width()) / 2, (full.getHeight() - rect.height()) / 2);
        Bitmap result = Bitmap.createBitmap(full, rect.left, rect.top, rect.width(), rect.height());
        if (maxW > 0 && maxH > 0 && (result.getWidth() > maxW || result.getHeight() > maxH)) {
            float fit = Math.min(maxW / (float) result.getWidth(), maxH / (float) result.getHeight());
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(result.getWidth() * fit)),
                    Math.max(1, Math.round(result.getHeight() * fit)), true);
        }
        return result;
    }

    private void save(Uri destination) {
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("UCrop", "cannot write the crop", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        finish();
    }
}
