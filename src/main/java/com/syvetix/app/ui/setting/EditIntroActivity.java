/*
 * Editor for the user's self-description. The field is filled from UserUtil.getUser, a watcher
 * keeps tvNum showing the current character count, and the Save button sends the text to the
 * server. On success the cached user's description is updated, RESULT_OK is set and the screen
 * closes. On failure a toast shows the server's msg when a body exists.
 */
package com.syvetix.app.ui.setting;

import android.app.Activity;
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

public class EditIntroActivity extends BaseActivity {
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.tvNum)
    TextView tvNum;

    @BindView(R.id.tvRight)
    TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_intro);

        // The screen title comes from the "name" extra and falls back to "编辑" when it is absent.
        String title = getIntent().getStringExtra("name");
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("编辑");
        }
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);

        ivLeft.setOnClickListener(v -> finish());

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
        tvRight.setOnClickListener(v -> saveUserDescription());

        initIntroInfo();
    }

    private void initIntroInfo(){
        User userinfo = UserUtil.getUser();
        if (userinfo != null) {
            // Seeds the counter from the saved text. For example, a 12-character description shows
            // 12.
            etContent.setText(userinfo.description);
            tvNum.setText(""+userinfo.description.length());
        }
        // The watcher is added after setText, so the initial fill does not fire it. That is why
        // the counter is set explicitly just above.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, so the counter is its total length and not the size
                // of the change.
                tvNum.setText(""+s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void saveUserDescription(){
        // Empty text is not sent, and the user gets no feedback.
        if (StringUtil.isEmpty(etContent.getText().toString())) {
            return;
        }
        // The callback reads the field again rather than reusing this value, so edits made while
        // the request is running are what gets cached.
        HttpRequester.getRequester().editUserDesc(UserUtil.getTokenHead(), 1, etContent.getText().toString())
                .enqueue(new HttpHandler<EditUserInfoResp>() {
                    @Override
                    public void onFinish(boolean success, Call<EditUserInfoResp> call, Response<EditUserInfoResp> response) {
                        // On success it shows "修改成功". On failure it shows the server's msg when a
                        // body exists, and "修改失败" otherwise.
                        ToastUtil.showToastLong(success ? "修改成功" : response.body() == null ? "修改失败": response.body().msg);
                        if (success) {
                            // Updates the cached user so other screens see the new text without
                            // reloading it.
                            UserUtil.getUser().description = etContent.getText().toString();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }
}
