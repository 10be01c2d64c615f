/*
 * Full-screen Activity that shows a single layout and closes when its back view is tapped.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.brinedor.weather.widget.R;

/**
 * Shows how to add the widget to the home screen; the back control closes it.
 */
public class WidgetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; if this call came afterwards,
        // Android would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_video);
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}
