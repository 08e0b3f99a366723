/*
 * Runs once per process, before any activity or receiver. The image loader and MessageRepository
 * must be ready before screens or AlarmReceiver call getInstance, which returns null until init
 * has run. initTracker and trackScreen pass straight through to Analytics.
 */
package com.peltalor.smsplanning;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltalor.smsplanning.db.MessageRepository;
import com.peltalor.smsplanning.stub.Analytics;
import com.peltalor.smsplanning.util.ImageLoaderUtils;

/**
 * The application: sets up the image loader and the message store before any screen starts, and
 * reports screens to analytics.
 */
public class SchedulerContext extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderUtils.createLoaderConfig(this));
        MessageRepository.init(this);
    }

    public void initTracker(String trackingId) {
        Analytics.start(trackingId);
    }

    public void trackScreen(String screenName) {
        Analytics.screen(screenName);
    }
}
