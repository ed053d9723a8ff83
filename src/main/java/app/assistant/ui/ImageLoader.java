package app.assistant.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ImageLoader {
    /**
     * Shared across loader threads, keyed by url; entries are not removed here.
     */
    public static final ConcurrentHashMap bitmapCache = new ConcurrentHashMap();

    public static void loadInto(Context ctx, String url, ImageView iv) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Cleared first so a reused view shows nothing while loading or when the url is blank.
        iv.setImageBitmap(null);
        // the tag lets the background load check the view still wants this url; set before the
        // blank check, so an earlier load for this view no longer matches
        iv.setTag(url);
        if (StringsKt.isBlank(url)) {
            return;
        }
        Bitmap b = (Bitmap)bitmapCache.get(url);
        if (b != null) {
            iv.setImageBitmap(b);
            return;
        }
        Context app = ctx.getApplicationContext();
        // A cache miss starts a new thread with the application context; concurrent misses for one
        // url each start their own.
        new Thread(new BackgroundCheckTask(app, url, iv, 8)).start();
    }
}
