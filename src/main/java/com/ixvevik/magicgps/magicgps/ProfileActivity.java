/*
 * Shows the device identifier, the app's version name and the installed driver version, with a
 * back button that finishes the activity. init reads the device id through TelephonyManager and
 * shows prompt text instead when it is refused or blank. It also reads the isInstalled flag and
 * dev_version from the "install" SharedPreferences. Every field is filled once, from onCreate.
 */
package com.ixvevik.magicgps.magicgps;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener{
    public TextView txt_id;
    public TextView dev_ver;
    public TextView soft_ver;
    public Button BtnBack;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        init();
    }

    public void init() {
        this.BtnBack = (Button) findViewById(R.id.btnBack1);
        this.txt_id = (TextView) findViewById(R.id.mysetting_id);
        this.dev_ver = (TextView) findViewById(R.id.dev_ver);
        this.soft_ver = (TextView) findViewById(R.id.soft_ver);
        this.BtnBack.setOnClickListener(this);
        String szImei = null;
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            // getDeviceId throws SecurityException without the phone-state permission; the empty
            // catch leaves szImei null.
            szImei = TelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
        }
        // A null or refused id shows the permission prompt, and a blank id shows the no-identifier
        // message.
        if (szImei==null) {
            txt_id.setText("请授权app手机序列号读取权限，否则APP无法正常工作！");
        }
        else{
          if (szImei.trim().equals("")) {
              txt_id.setText("该手机无唯一标识,APP无法正常工作");
          }
          else{
              // Lower-cased and trimmed, the same form RegistActivity builds its key from.
              szImei = szImei.toLowerCase().trim();
              txt_id.setText(szImei);
          }
        }
        soft_ver.setText(getVersion());
        SharedPreferences sp = getSharedPreferences("install",MODE_PRIVATE);
        // Both have defaults for when the keys were never written: not installed, and version 0.
        Boolean Installed = sp.getBoolean("isInstalled",false);
        int devVersion = sp.getInt("dev_version",0);

        if(Installed){
            dev_ver.setText(devVersion+"");
        }
        else{
           dev_ver.setText("尚未安装驱动");
        }
    }

    /**
     * Returns the manifest versionName, or "--" if the package lookup throws.
     */
    public String getVersion(){
        String versionName = "";
        try {
            //从PackageManager读取版本号
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "--";
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnBack1:
                finish();
                break;
        }
    }
}
