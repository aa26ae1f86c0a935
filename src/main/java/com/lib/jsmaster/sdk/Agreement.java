package com.lib.jsmaster.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the document that the "type" extra names: "yhxy" the user agreement, "ysxy" the privacy
 * policy, each a string resource of that name.
 */
public class Agreement extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        TextView textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        textView.setText(getResources().getIdentifier(type, "string", getPackageName()));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
