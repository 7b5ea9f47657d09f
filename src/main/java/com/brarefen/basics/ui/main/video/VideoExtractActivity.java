/*
 * Takes a typed video address and opens it in VideoPlayActivity, routing the back and extract
 * clicks through onClickCallback.
 */
package com.brarefen.basics.ui.main.video;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.brarefen.basics.R;
import com.brarefen.basics.databinding.ActivityVideoExtractBinding;
import com.brarefen.common.base.BaseActivity;
import com.brarefen.common.base.BasePresenter;

public class VideoExtractActivity extends BaseActivity<ActivityVideoExtractBinding, BasePresenter> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDataBindingLayout(R.layout.activity_video_extract);
    }

    @Override
    public void initView() {
        // The binding's click-listener variable points at onClickCallback, so layout views that
        // use it dispatch here.
        binding.setOnClickListener(this::onClickCallback);
    }

    @Override
    public void bindEvent() {

    }

    @Override
    public void onClickCallback(View view) {
        int id = view.getId();
        if (id == R.id.iv_left_back) {
            onBackPressed();

        } else if (id == R.id.iv_extract) {
            Editable text = binding.editVideoPath.getText();
            // Missing or empty text stops here with a toast; otherwise the text is passed as-is to
            // VideoPlayActivity.
            if (ObjectUtils.isEmpty(text)) {
                ToastUtils.showShort("播放地址不能为空");
                return;
            }

            VideoPlayActivity.goVideoPlayActivity(mContext, text.toString());

        }
    }
}
