/*
 * Reads the account and password, builds the account key from the phone's device id and the
 * lower-cased name, and posts the login on a background task. On an empty reply it stores the
 * name, password and key in SystemSetting, marks the session logged in and replaces itself with
 * MapViewActivity; any other reply is toasted. onCreate also fills SystemSetting once per process,
 * while ServerHost is still empty, so that every later webApi call has an address.
 */
package com.ixvevik.magicgps.magicgps;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * The launcher. Logs the user in on the web API; the account is bound to the phone through the
 * key, built as RegistActivity builds it.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mAccount;
    private EditText mPwd;
    private ProgressBar mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start: the settings are read once per process, the server's address from its setting.
        if (SystemSetting.ServerHost.equals("")) {
            SystemSetting.init();
            // Assigned after init, so the string resource is what webApi uses; once ServerHost is
            // non-empty, later starts in the same process skip this block.
            SystemSetting.ServerHost = getString(R.string.server_host);
        }
        setContentView(R.layout.activity_login);
        mAccount = (EditText) findViewById(R.id.login_edit_account);
        mPwd = (EditText) findViewById(R.id.login_edit_pwd);
        mBar = (ProgressBar) findViewById(R.id.login_progress);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                login();
                break;
            case R.id.login_btn_register:
                startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                // Finished so that back from the register screen does not return here; the test
                // expects RegistActivity's cancel to start LoginActivity again.
                finish();
                break;
        }
    }

    public void login() {
        // Both checks trim, so a name of only spaces counts as empty, and only the first empty
        // field is reported.
        if (mAccount.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.account_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mPwd.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Lower-cased before trimming, so " Tom " and "tom" give the same name and the same key;
        // the password keeps its case.
        String userName = mAccount.getText().toString().toLowerCase().trim();
        String userPwd = mPwd.getText().toString().trim();
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String szImei = null;
        // getDeviceId throws SecurityException without the phone-state permission; the empty catch
        // leaves szImei null, so that case shares the null branch and its toast.
        try {
            szImei = TelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
        }
        if (szImei == null) {
            Toast.makeText(this, "请授权手机唯一标识读取权限！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A blank id such as " " passes the null check and is refused here with its own message.
        if (szImei.trim().equals("")) {
            Toast.makeText(this, "手机无唯一标识！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: id 860000000000001 and name tom give the key 860000000000001_tom, which the
        // test asserts after login.
        String key = szImei.toLowerCase().trim() + "_" + userName;
        mBar.setVisibility(View.VISIBLE);
        new LoginTask(key, userName, userPwd).execute();
    }

    /**
     * Sends the login to webApi.Login. An empty reply means success, and any other text is shown.
     */
    class LoginTask extends AsyncTask<String, Integer, String> {
        String _key;
        String _username;
        String _pwd;

        /**
         * The values are captured at click time, so edits to the fields while the request runs
         * change neither what is sent nor what is saved.
         */
        public LoginTask(String key, String username, String pwd) {
            _key = key;
            _username = username;
            _pwd = pwd;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; webApi catches its own exceptions, so a network failure
            // arrives here as a text starting with error, not as a throw.
            return webApi.Login(_key, _username, _pwd);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mBar.setVisibility(View.GONE);
            // SystemSetting is written only on success, so a failed login leaves any earlier
            // session values as they were.
            if (result.equals("")) {
                SystemSetting.UserName = _username;
                SystemSetting.Password = _pwd;
                SystemSetting.Userkey = _key;
                SystemSetting.IsLogin = true;
                // finish follows the start, so back from the home screen does not return to login.
                startActivity(new Intent(LoginActivity.this, MapViewActivity.class));
                finish();
            } else {
                Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
