/*
 * Shows an editor pinned above the soft keyboard and returns its text through OnInputListener each
 * time the dialog is dismissed. onActivityCreated fills the field from the arguments and opens the
 * keyboard. The send button sets isSendClick before closing, and onDismiss reports the text
 * together with that flag. The caller must set the listener before the dialog closes, or the text
 * is lost.
 */
package com.zentafen.main.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * Text input over the keyboard, opened with the text so far ("content"). The text goes back on
 * send (isSendClick true) or when the dialog closes otherwise (false).
 */
public class InputMethodDialog extends DialogFragment {
    private EditText contentEt;
    /**
     * Stays false for every close except the send button, including a tap outside and the back
     * key. The caller uses it to tell a send from a plain close that keeps a draft.
     */
    private boolean isSendClick;
    private OnInputListener onInputListener;

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_input_method, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Adjust-resize shrinks the window so the input row sits above the keyboard instead of
        // being covered.
        super.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        contentEt = rootView.findViewById(R.id.dialog_input_method_content_et);
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            contentEt.setText(bundle.getString("content"));
            // The cursor is moved to the end so typing continues after the existing draft.
            contentEt.setSelection(contentEt.length());
        }
        UIHelper.showKeyBoard(contentEt);
        rootView.findViewById(R.id.dialog_input_method_empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty area above the input closes without sending. onDismiss still reports
                // the text with isSendClick false.
                dismissAllowingStateLoss();
            }
        });
        rootView.findViewById(R.id.dialog_input_method_send_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSendClick = true;
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // contentEt is null if the dialog is dismissed before onActivityCreated. Nothing is
        // reported in that case.
        if (onInputListener != null && contentEt != null) {
            onInputListener.onResult(contentEt.getText().toString(), isSendClick);
        }
    }

    public interface OnInputListener {
        void onResult(String value, boolean isSendClick);
    }
}
