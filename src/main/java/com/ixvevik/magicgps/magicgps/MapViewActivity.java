/*
 * The home screen reached after login; its four bottom icons route clicks to BuyActivity,
 * ShareActivity and SettingActivity, and the first icon does nothing because it stands for this
 * screen.
 */
package com.ixvevik.magicgps.magicgps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The home screen that login opens. Its map area is a placeholder; the bottom navigation opens
 * the other screens.
 */
public class MapViewActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        findViewById(R.id.iv1).setOnClickListener(this);
        findViewById(R.id.iv2).setOnClickListener(this);
        findViewById(R.id.iv3).setOnClickListener(this);
        findViewById(R.id.iv4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv1://已在首页
                break;
            case R.id.iv2:
                // This screen is not finished here, so back from each opened screen returns to it.
                startActivity(new Intent(MapViewActivity.this, BuyActivity.class));
                break;
            case R.id.iv3:
                startActivity(new Intent(MapViewActivity.this, ShareActivity.class));
                break;
            case R.id.iv4:
                startActivity(new Intent(MapViewActivity.this, SettingActivity.class));
                break;
        }
    }
}
