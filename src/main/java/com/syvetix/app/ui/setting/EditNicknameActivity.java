/*
 * Lets the user change their nickname. The edit box starts with the cached user's name, and a
 * counter beside it follows the text length on every change. The save action sends the text to the
 * server. On success the cached user takes the name the server returns, RESULT_OK is set and the
 * screen closes, so the caller can reread the name from UserUtil.
 */
package com.syvetix.app.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.EditUserInfoResp;
import com.syvetix.app.http.response.User;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.StringUtil;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 修改昵称
 */

public class EditNicknameActivity extends BaseActivity {
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvRight)
    TextView tvRight;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.tvNum)
    TextView tvNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        // The caller may pass a title under the "name" extra; without it a generic edit title is
        // shown.
        String title = getIntent().getStringExtra("name");
        if (title != null) tvTitle.setText(title);
        else tvTitle.setText("编辑");
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setOnClickListener(v -> finish());
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
        tvRight.setOnClickListener(v -> saveUserName());
        // With no cached user the box starts empty, and the counter keeps its layout text until
        // the first edit.
        User user = UserUtil.getUser();
        if (user != null) {
            etContent.setText(user.username);
            tvNum.setText(user.username.length() + "");
        }
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the raw character count, so "Tom" gives 3; no limit is enforced here.
                tvNum.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    /**
     * 保存新的用户昵称
     */
    private void saveUserName() {
        // Empty input sends nothing and shows no message.
        if (StringUtil.isEmpty(etContent.getText().toString())) return;
        HttpRequester.getRequester().editUserName(UserUtil.getTokenHead(), 1, etContent.getText().toString()).enqueue(new HttpHandler<EditUserInfoResp>() {
            @Override
            public void onFinish(boolean isSuccess, Call<EditUserInfoResp> call, Response<EditUserInfoResp> response) {
                ToastUtil.showToastLong(isSuccess ? "修改成功" : response.body() == null ? "修改失败" : response.body().msg);
                if (isSuccess) {
                    // The name is taken from the server reply rather than the typed text, so the
                    // cached value matches what the server stored.
                    UserUtil.getUser().username = response.body().data.username;
                    // PersonalInfoActivity rereads the nickname only when it gets RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
