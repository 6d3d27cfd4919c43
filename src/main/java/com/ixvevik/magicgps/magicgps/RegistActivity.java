/*
 * Collects an account name and a password typed twice, checks them along with the device id, and
 * registers the account on the server. The sure button shows the progress bar and calls
 * register_check, which validates the input, reads and normalizes the device id and builds a key
 * before starting RegistTask. RegistTask calls the server in the background; an empty reply counts
 * as success and returns to LoginActivity, and any other reply is shown as an error. Cancel also
 * goes back to LoginActivity.
 */
package com.ixvevik.magicgps.magicgps;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class RegistActivity extends AppCompatActivity {
    //默认的用户名显示
    private EditText mAccount;
    private EditText mPwd;
    private EditText mPwdCheck;
    private Button mSureButton;
    private Button mCancelButton;
    private ProgressBar mBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        mAccount = (EditText) findViewById(R.id.resetpwd_edit_name);//用户名
        mPwd = (EditText) findViewById(R.id.resetpwd_edit_pwd_old);//密码
        mPwdCheck = (EditText) findViewById(R.id.resetpwd_edit_pwd_new);//确认密码
        mBar = (ProgressBar) findViewById(R.id.progressBar3);
        mBar.setVisibility(View.GONE);
        mSureButton = (Button) findViewById(R.id.register_btn_sure);
        mCancelButton = (Button) findViewById(R.id.register_btn_cancel);
        mSureButton.setOnClickListener(m_register_Listener);
        mCancelButton.setOnClickListener(m_register_Listener);
    }

    View.OnClickListener m_register_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.register_btn_sure://check the input and register

                    // Shown before checking; each early exit in register_check hides it again, and
                    // RegistTask hides it when the server replies.
                    mBar.setVisibility(View.VISIBLE);
                    register_check();
                    break;
                case R.id.register_btn_cancel://cancel regist,return to the login interface
                    Intent intent_Register_to_Login = new Intent(RegistActivity.this,LoginActivity.class);
                    startActivity(intent_Register_to_Login);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    public void register_check(){
        String CResult = "";

        // Stops on an empty field; isUserNameAndPwdValid has already shown which one.
        if(!isUserNameAndPwdValid()){
            mBar.setVisibility(View.GONE);
            return;
        }

        // The name is lower-cased and trimmed, so " Bob " registers as "bob"; the passwords are
        // only trimmed.
        String userName = mAccount.getText().toString().toLowerCase().trim();
        String userPwd = mPwd.getText().toString().trim();
        String userPwdCheck = mPwdCheck.getText().toString().trim();
        String szImei = null;
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            szImei = TelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
        }
        if (szImei==null) {
            CResult = "请授权手机唯一标识读取权限！";
        }
        else{
            if (szImei.trim().equals("")) {
                CResult = "手机无唯一标识！";
            }
            else{
                szImei = szImei.toLowerCase().trim();
            }
        }
        // Checked last, so a mismatch message replaces any device-id message set above.
        if(!userPwd.equals(userPwdCheck)){
            CResult = "两次密码输入不一致！";
        }
        if(CResult.equals("")) {
            // Reached only when szImei is non-null and not blank and the passwords match. For
            // example, id "abc" with user "bob" gives the key "abc_bob".
            String key = szImei.toLowerCase().trim() + "_" + userName;
            RegistTask task = new RegistTask(key, userName, userPwd, szImei);
            task.execute();
        }
        else{
            mBar.setVisibility(View.GONE);
            Toast.makeText(this,CResult,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the fields in order after trimming and shows a toast only for the first empty one.
     */
    public boolean isUserNameAndPwdValid() {
        if (mAccount.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.account_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPwd.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPwdCheck.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.pwd_check_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sends the key, device id, user name and password to webApi.Regist off the UI thread, then
     * uses the enclosing activity's mBar and navigation when done.
     */
    public class RegistTask extends AsyncTask<String,Integer,String> {
        TextView textView;
        ProgressBar bar;
        String _key;
        String _username;
        String _pwd;
        String _phonesn;
        LoginActivity activity;

        public RegistTask(String key,String username,String pwd, String phonesn){
            _key = key;
            _username = username;
            _pwd = pwd;
            _phonesn = phonesn;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mBar.setVisibility(View.GONE);
            // An empty reply from the server means success; any other text is treated as the error
            // message.
            if (result.equals("")){
                Toast.makeText(RegistActivity.this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                //注册成功，关闭注册界面
                Intent intent_Register_to_Login = new Intent(RegistActivity.this,LoginActivity.class);
                startActivity(intent_Register_to_Login);
                finish();
            }
            else{
                //注册失败，显示错误信息
                Toast.makeText(RegistActivity.this,result,Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String strRet = webApi.Regist(_key,_phonesn,_username,_pwd);
            return strRet;
        }

        protected void onProgressUpdate(Integer... values) {
            bar.setProgress(values[0]*10);
            textView.setText(String.valueOf(values[0])+" s");
            super.onProgressUpdate(values);
        }
    }
}
