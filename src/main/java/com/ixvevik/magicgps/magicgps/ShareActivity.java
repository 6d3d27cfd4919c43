/*
 * One button builds a plain-text ACTION_SEND intent carrying the share_text resource and starts it
 * through a chooser titled by share_title, so the user picks the receiving app.
 */
package com.ixvevik.magicgps.magicgps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shows the app's share text and hands it to Android's share chooser.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        // Wrapped in a chooser, so the picker is shown even when a default app for text is set.
        startActivity(Intent.createChooser(send, getString(R.string.share_title)));
    }
}
