/*
 * Shows the install screen and, on creation, calls init and then StartInstall. StartInstall
 * evaluates CheckInstalled and, only when that is false, CheckRoot, which returns
 * ShellUtils.checkRootPermission. CheckInstalled returns false, while Mount, DownloadDev, PreTest
 * and Install each return true.
 */
package com.ixvevik.magicgps.magicgps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixvevik.magicgps.magicgps.util.ShellUtils;

public class installActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        init();
        StartInstall();
    }

    public void init(){

    }

    public void StartInstall(){
        // With ||, CheckRoot is evaluated only when CheckInstalled returns false.
        if(CheckInstalled()||CheckRoot()) {

        }
    }
    public Boolean CheckInstalled(){

        return false;
    }
    public Boolean CheckRoot(){
        if (ShellUtils.checkRootPermission()){
            return true;
        }
        return  false;
    }
    public Boolean Mount(){
        return true;
    }
    public Boolean DownloadDev(){
        return true;
    }
    public Boolean PreTest(){
        return true;
    }
    public Boolean Install(){
        return true;
    }

}
