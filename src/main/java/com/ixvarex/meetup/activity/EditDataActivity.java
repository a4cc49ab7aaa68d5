/*
 * Edits one line of text within length limits read from the intent and returns the trimmed text to
 * the caller. initViews applies the maximum as an input filter, so typing stops at that length.
 * The minimum is checked only when the header's right view is tapped. A valid value goes back
 * through setResult with RESULT_OK, and the screen closes.
 */
package com.ixvarex.meetup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.utils.UIHelper;
import com.ixvarex.meetup.R;

/**
 * Edits one line of text (the nick name): extras title, hint, content, minLength and maxLength.
 * The text goes back as "nickName".
 */
@Route(path = "/app/EditDataActivity")
public class EditDataActivity extends BaseActivity {
    private EditText contentEt;
    private View rightView;
    private int minLength;
    private int maxLength;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_data);
        return true;
    }

    @Override
    protected void initViews() {
        // Without a minLength extra the minimum is 0, so any text passes, even an empty one.
        // Without a maxLength extra the cap is Integer.MAX_VALUE, which is no real limit.
        minLength = super.getIntent().getIntExtra("minLength", 0);
        maxLength = super.getIntent().getIntExtra("maxLength", Integer.MAX_VALUE);
        contentEt = super.findViewById(R.id.activity_edit_data_content_et);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        titleTv.setText(super.getIntent().getStringExtra("title"));
        contentEt.setHint(super.getIntent().getStringExtra("hint"));
        contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        contentEt.setText(super.getIntent().getStringExtra("content"));
        // The cursor is placed after the prefilled text.
        contentEt.setSelection(contentEt.length());
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            String content = contentEt.getText().toString().trim();
            // The length is checked after trimming. With minLength 2 and maxLength 20, " a " trims
            // to "a", which has length 1. The toast then shows the range 2 to 20 and the screen
            // stays open. The text can never exceed the maximum here, because the filter has
            // already limited it.
            if (content.length() < minLength) {
                UIHelper.showToast(UIHelper.getString(R.string.lab_length_range, minLength, maxLength));
                return;
            }
            super.setResult(RESULT_OK, new Intent().putExtra("nickName", content));
            super.finish();
        }
    }
}
