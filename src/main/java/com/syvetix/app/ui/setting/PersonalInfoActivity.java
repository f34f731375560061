/*
 * Shows the cached user's profile fields and lets each one be changed. Nickname and introduction
 * are edited on separate screens started for a result. When those screens return RESULT_OK, the
 * labels are reread from UserUtil's cached user. Gender is picked in a wheel dialog and saved from
 * here directly. Once the server accepts the change, the cached user and the label are updated.
 */
package com.syvetix.app.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.EditUserInfoResp;
import com.syvetix.app.http.response.User;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.StringUtil;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.WheelViewBottomDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 个人资料
 */
public class PersonalInfoActivity extends BaseActivity {
    /**
     * Request codes told apart in onActivityResult to decide which label to reread.
     */
    private static final int REQUEST_EDIT_NICKNAME = 1;
    private static final int REQUEST_EDIT_INTRO = 2;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvNickname)
    TextView tvNickname;
    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.tvGender)
    TextView tvGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        initView();
    }

    private void initView() {
        tvTitle.setText("个人资料");
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setOnClickListener(v -> finish());
        User user = UserUtil.getUser();
        if (user != null) {
            tvNickname.setText(user.username);
            // An empty description leaves the layout's default text in place.
            if (!StringUtil.isEmpty(user.description))
                tvDesc.setText(user.description);
            // sex is a string code: "0" for not disclosed, "1" for male and "2" for female; any
            // other value leaves the label as it is.
            switch (user.sex) {
                case "1":
                    tvGender.setText("男");
                    break;
                case "2":
                    tvGender.setText("女");
                    break;
                case "0":
                    tvGender.setText("保密");
                    break;
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @OnClick({R.id.rlNickname, R.id.rlGender, R.id.rlDesc})
    public void onViewClicked(View view) {
        Intent intent = null;
        int requestCode = 0;
        switch (view.getId()) {
            case R.id.rlNickname: //昵称
                intent = new Intent(mContext, EditNicknameActivity.class);
                // Passed as the title extra that the edit screen shows in its header.
                intent.putExtra("name", "编辑昵称");
                requestCode = REQUEST_EDIT_NICKNAME;
                break;
            case R.id.rlGender: //性别
                showEditGenderDialog();
                // Returns early because the dialog saves on its own and no screen is started.
                return;
            case R.id.rlDesc: //介绍
                intent = new Intent(mContext, EditIntroActivity.class);
                intent.putExtra("name", "编辑介绍");
                requestCode = REQUEST_EDIT_INTRO;
                break;
        }
        if (intent != null) startActivityForResult(intent, requestCode);
    }

    /**
     * Set by the wheel listener and read when OK is tapped; mGender is the label text and
     * mPosition the index sent to the server.
     */
    private String mGender;
    private int mPosition;

    /**
     * 修改性别
     */
    private void showEditGenderDialog() {
        WheelViewBottomDialog dialog = new WheelViewBottomDialog(mContext);
        List<String> wheelData = new ArrayList<>();
        // List order matches the server code, so picking the entry at index 2 sends 2 and stores
        // "2" in the cached user.
        wheelData.add(0, "保密");
        wheelData.add(1, "男");
        wheelData.add(2, "女");

        User user = UserUtil.getUser();
        if (user != null) {
            // Preselects the current gender by using its code directly as the wheel index.
            dialog.setIndex(Integer.parseInt(user.sex));
        }
        dialog.setWheelData(wheelData);
        dialog.setOnWheelItemSelectedListener((position, text) -> {
            mPosition = position;
            mGender = wheelData.get(position);
        });
        // OK sends the position last reported by the wheel listener.
        dialog.setOkBtnClickListener(v -> saveUserGender(mPosition));
        dialog.setTitle("选择性别");
        dialog.show();
    }

    /**
     * 保存用户性别到网络
     */
    private void saveUserGender(int genderIndex) {
        HttpRequester.getRequester().editUserGender(UserUtil.getTokenHead(), 1, genderIndex).enqueue(new HttpHandler<EditUserInfoResp>() {
            @Override
            public void onFinish(boolean isSuccess, Call<EditUserInfoResp> call, Response<EditUserInfoResp> response) {
                // On failure the server's msg is shown when there is a body, otherwise a generic
                // failure text.
                ToastUtil.showToastLong(isSuccess ? "修改成功" : response.body() == null ? "修改失败" : response.body().msg);
                if (isSuccess) {
                    // The cached code and the label change only after success, so a rejected
                    // change leaves both as they were.
                    UserUtil.getUser().sex = String.valueOf(genderIndex);
                    tvGender.setText(mGender);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the edit screen, leaves the labels untouched.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_EDIT_NICKNAME:
                    // Rereads the value from the cached user, which the nickname screen updates
                    // before it returns.
                    if (tvNickname != null && UserUtil.getUser() != null)
                        tvNickname.setText(UserUtil.getUser().username);
                    break;
                case REQUEST_EDIT_INTRO:
                    if (tvDesc != null && UserUtil.getUser() != null)
                        tvDesc.setText(UserUtil.getUser().description);
                    break;

            }
    }
}
