/*
 * Builds settings for Universal Image Loader: one loader configuration sized from the heap and the
 * screen, and display options that show cached, rounded, downsampled images. The configuration
 * sets global limits, while display options can be built for each request.
 */
package com.peltalor.smsplanning.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderUtils {

    public static ImageLoaderConfiguration createLoaderConfig(Context context) {
        //memory cache size: a third of the maximum heap
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * 0.33);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        Log.v("Utils", "Start building ImageLoader configuration for API level " + Build.VERSION.SDK_INT);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder.threadPoolSize(1);
        } else {
            builder.threadPoolSize(3);
        }
//sizes derived from the screen dimensions
        builder.memoryCacheExtraOptions(display.getWidth() / 5, display.getHeight() / 10);
        // PNG is lossless, so Bitmap.compress ignores the quality value of 80 here.
        builder.discCacheExtraOptions(display.getWidth(), display.getHeight(), Bitmap.CompressFormat.PNG, 80, null);
        // Java thread priorities run from 1 to 10, so 4 is just below the normal priority of 5.
        builder.threadPriority(4);
        builder.memoryCacheSize(memoryCacheSize);
//20 MB
        builder.discCacheSize(20 * 1024 * 1024);
        builder.discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator());
        builder.tasksProcessingOrder(QueueProcessingType.FIFO);
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        return builder.build();
    }

    public static DisplayImageOptions createDisplayOptions(boolean resetViewBeforeLoading, int emptyImageRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(50));
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving bitmap memory.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // A zero or negative resource id is passed on as 0.
        builder.showImageForEmptyUri(emptyImageRes <= 0 ? 0 : emptyImageRes);
        builder.cacheInMemory(true);
        if (resetViewBeforeLoading) {
            builder.resetViewBeforeLoading(true);
        }
        builder.cacheOnDisc(true);
        // Decoding scales down by a whole-number sample factor to fit the target view.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        return builder.build();
    }
}
