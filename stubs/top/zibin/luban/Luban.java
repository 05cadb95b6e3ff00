// Stand-in for the absent image compression library top.zibin.luban: shrinks an image to a JPEG in the cache dir,
// on a background thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Uri source;
    private int ignoreKb;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(Uri uri) {
        source = uri;
        return this;
    }

    /** Images of at most this many KB are handed on as they are. */
    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        main.post(listener::onStart);
        new Thread(() -> {
            try {
                File file = compress();
                main.post(() -> listener.onSuccess(file));
            } catch (Throwable e) {
                main.post(() -> listener.onError(e));
            }
        }, "luban").start();
    }

    private File compress() throws IOException {
        byte[] bytes = read();
        // ignoreKb starts at 0 in this stub, so without an ignoreBy call every non-empty image is
        // recompressed; Luban itself skips images of 100 KB or less by default.
        if (bytes.length <= ignoreKb * 1024L) {
            return "file".equals(source.getScheme()) ? new File(source.getPath()) : write(bytes, "");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Luban itself picks its sample size from its own side-ratio rules and turns JPEGs by
        // their EXIF orientation; this stub only doubles the sample until the longer side fits
        // 1280 pixels, and it never rotates.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, jpeg);
        bitmap.recycle();
        return write(jpeg.toByteArray(), ".jpg");
    }

    private byte[] read() throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private File write(byte[] bytes, String suffix) throws IOException {
        File file = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + suffix);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
