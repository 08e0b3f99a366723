package com.peltalor.smsplanning.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.a.a.b.a.d;
import com.a.a.b.a.h;
import com.a.a.b.c_2;
import com.a.a.b.e_2;

public class ImageLoaderUtils {

    public static e_2 createLoaderConfig(Context context) {
        //memory cache size: a third of the maximum heap
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * 0.33);
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = mWindowManager.getDefaultDisplay();
        Log.v("Utils", "Start building ImageLoader configuration for API level " + Build.VERSION.SDK_INT);
        e_2.a builder = new e_2.a(context);
        // Below Honeycomb (API 11) a lower value is passed than on newer releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder.a(1);
        } else {
            builder.a(3);
        }
//sizes derived from the screen dimensions
        builder.a(display.getWidth() / 5, display.getHeight() / 10);
        builder.a(display.getWidth(), display.getHeight(), Bitmap.CompressFormat.PNG, 80, null);
        builder.b(4);
        // With a 256 MB heap this is 268,435,456 × 0.33, about 88.6 million bytes after
        // truncation.
        builder.c(memoryCacheSize);
//20 MB
        builder.d(20 * 1024 * 1024);
        builder.a(new com.a.a.a.a.b.b());
        builder.a(h.FIFO);
        builder.a(c_2.u());
        return builder.a();
    }

    public static c_2 createDisplayOptions(boolean shouldRadius, int radius) {
        c_2.a builder = new c_2.a();
        builder.a(new com.a.a.b.c.c(50));
        builder.a(Bitmap.Config.RGB_565);
        // A zero or negative radius is passed on as 0.
        builder.a(radius <= 0 ? 0 : radius);
        builder.b(true);
        if (shouldRadius) {
            builder.a(true);
        }
        builder.c(true);
        builder.a(d.IN_SAMPLE_INT);
        builder.c(true);
        return builder.a();
    }
}
