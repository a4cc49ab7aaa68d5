/*
 * Shows a password field with cancel and confirm buttons. On confirm, the typed text goes to
 * OnConfirmListener.getValue. Both buttons close the dialog through one shared
 * NoDoubleClickListener subclass, which tells them apart by view id. No check is made here: an
 * empty field is passed on as an empty string.
 */
package com.zentafen.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.main.R;

/**
 * Asks for the password before the account is disabled.
 */
public class PassConfirmDialog extends DialogFragment {
    private EditText contentEt;
    private OnConfirmListener onConfirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pass_confirm, container, false);
        // A transparent window background lets the layout's own shape show as the dialog's
        // outline.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View mView = super.getView();
        contentEt = mView.findViewById(R.id.dialog_pass_confirm_content_et);
        mView.findViewById(R.id.dialog_pass_confirm_cancel_bt).setOnClickListener(new ClickListener());
        // Each button gets its own listener instance. Double-tap filtering therefore applies per
        // button, not across both.
        mView.findViewById(R.id.dialog_pass_confirm_confirm_bt).setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Confirm hands the password over; both buttons close the dialog.
            if (v.getId() == R.id.dialog_pass_confirm_confirm_bt && onConfirmListener != null) {
                // The text is read before dismissing, while the view still exists. The listener
                // gets it unchanged, possibly empty.
                onConfirmListener.getValue(contentEt.getText().toString());
            }
            dismissAllowingStateLoss();
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void getValue(String value);
    }
}
