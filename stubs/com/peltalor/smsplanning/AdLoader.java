package com.peltalor.smsplanning;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad banner: the ad service is not rebuilt here. It shows a plain placeholder
 * banner in the container, under the list.
 */
public class AdLoader {

    public static void load(Context context, ViewGroup container, RecyclerView recyclerView) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.DKGRAY);
        banner.setBackgroundColor(Color.LTGRAY);
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        container.removeAllViews();
        container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
