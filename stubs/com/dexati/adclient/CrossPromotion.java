/*
 * Each tile gets an equal share of the width through a zero base width and weight 1. Its store
 * intent needs FLAG_ACTIVITY_NEW_TASK because it starts from the application context.
 */
package com.dexati.adclient;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the outside ad SDK's cross-promotion bar, which can't be had here: it adds the first
 * count apps to the layout as tiles (icon and title) that open the app's store page when tapped.
 */
public class CrossPromotion {

    public static void show(final Application application, LinearLayout layout, int count, String[] keys, String[] titles, final String[] packages, Integer[] iconIds) {
        for (int i = 0; i < count; i++) {
            final String packageName = packages[i];
            LinearLayout tile = new LinearLayout(application);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(application);
            icon.setImageResource(iconIds[i]);
            tile.addView(icon);
            TextView title = new TextView(application);
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            tile.addView(title);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                }
            });
            layout.addView(tile, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
