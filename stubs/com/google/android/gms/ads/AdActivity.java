// Stand-in for Google Mobile Ads' AdActivity (play-services-ads is not served): the full-screen
// screen of an app-open ad. It shows a placeholder with the word "Ad" and a Close button; when it
// finishes, the ad that opened it reports that it was dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.LTGRAY);
        TextView ad = new TextView(this);
        ad.setText("Ad");
        ad.setTextColor(Color.DKGRAY);
        ad.setTextSize(48);
        root.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) AppOpenAd.onAdActivityFinished();
    }
}
