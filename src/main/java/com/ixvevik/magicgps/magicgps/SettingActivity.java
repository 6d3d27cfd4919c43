/*
 * Settings screen that sends clicks on four bottom icons and a set of text entries to one handler,
 * which either opens another screen or runs an install or uninstall job. onCreate inflates the
 * layout and then calls init, which looks up each view and registers this activity as its click
 * listener. onClick therefore works only after init has run. The install and uninstall entries
 * start an InstallTask, which calls installDev off the main thread, then hides the progress bar
 * mBar and shows a dialog with the outcome.
 */
package com.ixvevik.magicgps.magicgps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvevik.magicgps.magicgps.util.installDev;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView iv_nav;
    private ImageView iv_buy;
    private ImageView iv_share;
    private ImageView iv_setting;
    /**
     * Shared with InstallTask, whose onPostExecute hides this bar when a job ends.
     */
    public ProgressBar mBar;
    private TextView tvmyprofile,tvmdpwd,tvbuy,tvbuylist,tvsupport,tvinstall,tvuninstall,tvreport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    /**
     * Must run after setContentView, because findViewById searches only the inflated layout and
     * returns null before that.
     */
    public void init(){
        mBar = (ProgressBar) findViewById(R.id.prb_st);
        iv_nav = (ImageView) findViewById(R.id.iv1);
        iv_buy = (ImageView) findViewById(R.id.iv2);
        iv_share = (ImageView) findViewById(R.id.iv3);
        iv_setting = (ImageView) findViewById(R.id.iv4);
        tvmyprofile = (TextView) findViewById(R.id.tvmyprofile);
        tvmdpwd = (TextView) findViewById(R.id.tvmdpwd);
        tvbuy = (TextView) findViewById(R.id.tvbuy);
        tvbuylist = (TextView) findViewById(R.id.tvbuylist);
        tvsupport = (TextView) findViewById(R.id.tvsupport);
        tvinstall = (TextView) findViewById(R.id.tvinstall);
        tvuninstall = (TextView) findViewById(R.id.tvuninstall);
        tvreport = (TextView) findViewById(R.id.tvreport);
        iv_nav.setOnClickListener(this);
        iv_buy.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        tvmyprofile.setOnClickListener(this);
        tvmdpwd.setOnClickListener(this);
        tvbuy.setOnClickListener(this);
        tvbuylist.setOnClickListener(this);
        tvsupport.setOnClickListener(this);
        tvinstall.setOnClickListener(this);
        tvuninstall.setOnClickListener(this);
        tvreport.setOnClickListener(this);
        iv_buy.setOnClickListener(this);
        iv_share=(ImageView)findViewById(R.id.iv3);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids with no case here, such as tvsupport and
        // tvreport, fall out of the switch with no action. Text entries open a screen on top of
        // this one, which stays on the back stack. Icons iv1 to iv3 also call finish, so Back does
        // not return here, while iv4 leaves this screen in place.
        switch (v.getId()){
            case R.id.tvmyprofile:
                Intent intent=new Intent(SettingActivity.this,ProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.tvmdpwd:
                Intent intent1=new Intent(SettingActivity.this,ModiPwdActivity.class);
                startActivity(intent1);
                break;

            case R.id.tvbuy:
                Intent intent2=new Intent(SettingActivity.this,BuyActivity.class);
                startActivity(intent2);
                break;

            case R.id.tvbuylist:
                Intent intent3=new Intent(SettingActivity.this,ListActivity.class);
                startActivity(intent3);
                break;

            case R.id.tvinstall:
                // A new task is built on every click because an AsyncTask instance can be executed
                // only once. The boolean picks Install (true) or UnInstall (false) in
                // doInBackground.
                InstallTask in=new InstallTask(mBar,SettingActivity.this,true);
                in.execute();
                break;

            case R.id.tvuninstall:
                InstallTask un=new InstallTask(mBar,SettingActivity.this,false);
                un.execute();
                break;
            case R.id.iv1:
                Intent intent5=new Intent(SettingActivity.this,MapViewActivity.class);
                startActivity(intent5);
                finish();
                break;
            case R.id.iv2:
                Intent intent6=new Intent(SettingActivity.this,BuyActivity.class);
                startActivity(intent6);
                finish();
                break;

            case R.id.iv3:
                Intent intent7=new Intent(SettingActivity.this,ShareActivity.class);
                startActivity(intent7);
                finish();
                break;
            case R.id.iv4:
                Intent intent8=new Intent(SettingActivity.this,BuyActivity.class);
                startActivity(intent8);
                break;


        }
    }
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);

    }

    /**
     * A non-static inner class, so it can reach SettingActivity.this for its dialogs and the outer
     * mBar field.
     */
    public class InstallTask extends AsyncTask<String, Integer, String> {
        Context con;
        ProgressBar bar;
        TextView textView;
        public boolean IsInstall;

        public InstallTask(ProgressBar _bar,Context _con,Boolean _isInstall){

            con = _con;
            bar = _bar;
            IsInstall=_isInstall;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the outer mBar rather than the bar field, though both calls in onClick pass
            // that same bar.
            mBar.setVisibility(View.GONE);
            String title="";
            if(IsInstall){
                title="安装";
            }else{
                title="卸载";
            }
            // Failure is detected only by substring. For example, a result of "mount error" gives
            // a failure dialog with the install or uninstall label as its title and the raw result
            // as its message. Any other result gives a success dialog with a fixed message.
            if(result.indexOf("error")>=0||result.indexOf("错误")>=0){
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(title+"失败")
                        .setMessage(result).show();
            }else{
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(title+"成功")
                        .setMessage("请重新启动手机后再使用！").show();

            }
        }

        @Override
        protected String doInBackground(String... params) {
            String ret="";
            installDev idev=new installDev(SettingActivity.this);
            if(IsInstall) {
                ret = idev.Install();
            }else{
                ret = idev.UnInstall();
            }
            return ret;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Progress is the reported value times ten, so a value of 3 sets the bar to 30 and the
            // text to "3 s".
            bar.setProgress(values[0] * 10);
            textView.setText(values[0] + " s");
            super.onProgressUpdate(values);

        }
    }
}
