/*
 * Lets the user type a server base address, stores it with "/stis/" appended as the "domainName"
 * preference, and closes.
 */
package com.zentafen.sign.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;

public class UpdateLinkActivity extends BaseActivity {
    private View saveView;
    private EditText linkUrlEt;

    @Override
    protected boolean onMyCreate(final Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_update_link);
        return true;
    }

    @Override
    protected void initViews() {
        saveView = super.findViewById(R.id.activity_update_link_save_bt);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        linkUrlEt = super.findViewById(R.id.activity_update_link_url_et);
        contentTv.setText("Update service url");
        // The keyboard opens at once on the address field.
        UIHelper.showKeyBoard(linkUrlEt);
    }

    @Override
    protected void initListener() {
        saveView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_update_link_save_bt) {
            String urlStr = linkUrlEt.getText().toString();
            // Empty input shows a prompt and keeps the screen open.
            if (StringUtils.isEmpty(urlStr)) {
                UIHelper.showToast("请输入服务器地址.");
                return;
            }
            // Input is not trimmed or checked, so "abc" is stored as "abc/stis/".
            String url = urlStr + "/stis/";
            // The success toast is shown before the value is written.
            UIHelper.showToast("保存成功.");
            Tools.updateDataSp("domainName", url);
            super.finish();
        }
    }
}
