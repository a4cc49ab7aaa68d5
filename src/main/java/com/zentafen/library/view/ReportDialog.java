/*
 * Shows a dialog for reporting a user, where the user picks a reason from a radio group and may
 * add free text. onCreate sets the style, onCreateView inflates the layout on a transparent
 * window, and onActivityCreated binds the views, focuses the text field for typing and wires the
 * two buttons. Cancel dismisses the dialog. Confirm builds the report text and hands it, together
 * with the dialog, to the UserReportListener, which is left to dismiss it.
 */
package com.zentafen.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

/**
 * 举报用户的弹窗.
 */
public class ReportDialog extends DialogFragment {

    private Button confirmBt, cancelBt;
    private EditText contentEt;
    private RadioGroup reasonRg;
    private UserReportListener userReportListener;

    public void setUserReportListener(UserReportListener userReportListener) {
        this.userReportListener = userReportListener;
    }

    public interface UserReportListener{
        /**
         * Receives the dialog itself because confirming does not dismiss it, so the caller closes
         * it after handling the report.
         */
        void userReportClick(DialogFragment dialogFragment, String reportDesc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_repost, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        confirmBt = view.findViewById(R.id.dialog_repost_confirm_bt);
        contentEt = view.findViewById(R.id.dialog_repost_content_et);
        reasonRg = view.findViewById(R.id.dialog_repost_reason_rg);
        cancelBt = view.findViewById(R.id.dialog_repost_cancel_bt);
        // Passes the text field to UIHelper.showKeyBoard right after the views are bound.
        UIHelper.showKeyBoard(contentEt);
        initListener();
    }

    private void initListener(){
        confirmBt.setOnClickListener(new ClickListener());
        cancelBt.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener{

        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.dialog_repost_cancel_bt){
                dismissAllowingStateLoss();
            }else if (v.getId() == R.id.dialog_repost_confirm_bt){
                String content = contentEt.getText().toString();
                int reasonId = reasonRg.getCheckedRadioButtonId();
                RadioButton radioButton = reasonRg.findViewById(reasonId);
                // The report text starts with the checked reason's label and adds the typed text
                // after two dashes only when that text is not empty. For example, reason Spam with
                // text ads gives Spam--ads, and with no text the result is just Spam.
                StringBuilder builder = new StringBuilder(radioButton.getText().toString());
                if (!StringUtils.isEmpty(content)){
                    builder.append("--" + content);
                }
                // Without a listener, confirm does nothing and the dialog stays open.
                if (userReportListener != null){
                    userReportListener.userReportClick(ReportDialog.this, builder.toString());
                }
            }
        }
    }


}
