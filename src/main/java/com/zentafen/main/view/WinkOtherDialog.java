/*
 * Dialog that collects a free-text message of at least 10 characters and hands it to an
 * OnConfirmListener. onActivityCreated finds the views, sets the title from the "title" argument,
 * opens the keyboard and calls initListener. initListener wires both buttons to a ClickListener
 * and registers this dialog as the text watcher. Each text change redraws a live count against
 * 100, green at 10 or more trimmed characters and red below. Confirm checks the length, then
 * Tools.verifyValueFormat, and only then calls the listener and dismisses.
 */
package com.zentafen.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

public class WinkOtherDialog extends DialogFragment implements TextWatcher {

    private TextView minLengthTv;
    private EditText contentEt;
    private Button confirmBt,cancelBt;
    /**
     * Optional callback set through setOnConfirmListener; when it is null, confirm still dismisses
     * but the text goes nowhere.
     */
    private OnConfirmListener onConfirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL,R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wink_other, container,false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View mView = super.getView();

        minLengthTv = mView.findViewById(R.id.dialog_wink_other_min_length_tv);
        confirmBt = mView.findViewById(R.id.dialog_wink_other_confirm_bt);
        contentEt = mView.findViewById(R.id.dialog_wink_other_content_et);

        TextView titleTv = mView.findViewById(R.id.dialog_wink_other_title_tv);
        cancelBt = mView.findViewById(R.id.dialog_wink_other_cancel_bt);

        if (bundle !=null){
            titleTv.setText(bundle.getString("title"));
        }

        UIHelper.showKeyBoard(contentEt);

        this.initListener();
    }

    /**
     * 设置监听
     */
    private void initListener(){
        this.confirmBt.setOnClickListener(new ClickListener());
        this.cancelBt.setOnClickListener(new ClickListener());
        this.contentEt.addTextChangedListener(this);
        // Clearing the text after the watcher is attached fires onTextChanged once, so the counter
        // starts as a red 0.
        this.contentEt.setText(null);
    }

    /**
     * Non-static inner class so it can read contentEt and onConfirmListener and dismiss the
     * enclosing dialog.
     */
    public class ClickListener extends NoDoubleClickListener{

        @Override
        public void onNoDoubleClick(View v) {

            if (v.getId() == R.id.dialog_wink_other_cancel_bt){
                WinkOtherDialog.this.dismissAllowingStateLoss();
            }else if (v.getId() == R.id.dialog_wink_other_confirm_bt){
                // 选择发送
                String content = WinkOtherDialog.this.contentEt.getText().toString();
                // This length is of the untrimmed text, so surrounding spaces count toward the 10
                // characters, unlike the trimmed count shown by onTextChanged.
                if (content.length() < 10){
                    UIHelper.showToast(UIHelper.getString(R.string.lab_enter_last_characters,10));
                    return;
                }

                // 校验内容格式
                if (Tools.verifyValueFormat(content)){
                    UIHelper.showToast(R.string.lab_message_sending_failed);
                    return;
                }

                if (WinkOtherDialog.this.onConfirmListener != null){
                    WinkOtherDialog.this.onConfirmListener.getValue(content);
                }

                WinkOtherDialog.this.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * 设置监听
     * @param onConfirmListener
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // Example: typing "  hello world " trims to 11 characters, so the count is drawn in green.
        int length = charSequence.toString().trim().length();
        String color = length >= 10 ?"#008000":"#ff0000";

        String remarkStr = "<font color='"+color+"'>"+length+"</font>";
        // Html.fromHtml turns the font tag into colored text; only the number is colored, and
        // "/100" keeps the view's default color.
        this.minLengthTv.setText(Html.fromHtml(remarkStr+"/100"));
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * 监听用户选择
     */
    public interface OnConfirmListener{
        //按钮点击事件回调方法
        void getValue(String text);

    }
}
