/*
 * Checks the old, new and repeated password fields locally, then posts the change on a background
 * task with the key and name that login left in SystemSetting. On an empty reply it updates
 * SystemSetting.Password so the session matches the server, toasts success and closes; any other
 * reply, including a network error text, is shown as it is. Login must have run first, since the
 * task reads SystemSetting.Userkey and UserName.
 */
package com.ixvevik.magicgps.magicgps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Changes the logged-in user's password; the server checks the old one.
 */
public class ModiPwdActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mOldPwd;
    private EditText mNewPwd;
    private EditText mPwdCheck;
    private ProgressBar mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modi_pwd);
        mOldPwd = (EditText) findViewById(R.id.modipwd_edit_old);
        mNewPwd = (EditText) findViewById(R.id.modipwd_edit_new);
        mPwdCheck = (EditText) findViewById(R.id.modipwd_edit_check);
        mBar = (ProgressBar) findViewById(R.id.modipwd_progress);
        findViewById(R.id.modipwd_btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modipwd_btn_sure:
                modify();
                break;
        }
    }

    /**
     * Checks the fields as RegistActivity does: the first empty one is reported, then the two new
     * passwords must match.
     */
    public void modify() {
        String oldPwd = mOldPwd.getText().toString().trim();
        String newPwd = mNewPwd.getText().toString().trim();
        String pwdCheck = mPwdCheck.getText().toString().trim();
        // CResult stays empty unless a check fails; the if-else chain keeps only the first
        // failure, so an empty old and an empty new password report just the old-password message.
        String CResult = "";
        if (oldPwd.equals("")) {
            CResult = getString(R.string.pwd_old_empty);
        } else if (newPwd.equals("")) {
            CResult = getString(R.string.pwd_empty);
        } else if (pwdCheck.equals("")) {
            CResult = getString(R.string.pwd_check_empty);
        } else if (!newPwd.equals(pwdCheck)) {
            CResult = "两次密码输入不一致！";
        }
        if (!CResult.equals("")) {
            Toast.makeText(this, CResult, Toast.LENGTH_SHORT).show();
            return;
        }
        mBar.setVisibility(View.VISIBLE);
        new ModiPwdTask(oldPwd, newPwd).execute();
    }

    class ModiPwdTask extends AsyncTask<String, Integer, String> {
        String _oldPwd;
        String _newPwd;

        public ModiPwdTask(String oldPwd, String newPwd) {
            _oldPwd = oldPwd;
            _newPwd = newPwd;
        }

        @Override
        protected String doInBackground(String... params) {
            return webApi.ModiPwd(SystemSetting.Userkey, SystemSetting.UserName, _oldPwd, _newPwd);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mBar.setVisibility(View.GONE);
            if (result.equals("")) {
                // Kept in step with the server, so later screens that read SystemSetting.Password
                // see the new one.
                SystemSetting.Password = _newPwd;
                Toast.makeText(ModiPwdActivity.this, getString(R.string.modipwd_success), Toast.LENGTH_SHORT).show();
                // Closes only on success; on failure the screen stays open with the fields filled
                // for another try.
                finish();
            } else {
                Toast.makeText(ModiPwdActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
