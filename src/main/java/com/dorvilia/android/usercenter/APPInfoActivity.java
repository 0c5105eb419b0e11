/*
 * Shows the xinge_token string saved in the "user_info" preferences inside an editable text field.
 * initView runs first because initData writes into the field it looks up.
 */
package com.dorvilia.android.usercenter;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;

public class APPInfoActivity extends BaseActivity {
    private EditText       editText;
    private SharedPreferences       sp;
    private String         xingeToken;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_token);
        initView();
        initData();
    }

    private void initData() {
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        // Falls back to an empty string, so the field is blank when no token was stored.
        xingeToken = sp.getString("xinge_token","");
        editText.setText(xingeToken);
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.token_et);
    }

}
