/*
 * A plain list dialog with two items and a cancel button; a tap on an item is passed to an
 * optional listener.
 */
package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;

/**
 * Block or report the user on screen.
 */
public class OperateSelectDialog extends DialogFragment {
    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The order here fixes the index the click handler receives: 0 for block, 1 for report.
        String[] items = {getString(R.string.lab_block), getString(R.string.lab_report)};
        return new AlertDialog.Builder(requireContext())
                .setItems(items, (dialog, which) -> {
                    // Without a listener, the tap only closes the dialog.
                    if (operateListener == null) return;
                    // Any index other than 0 counts as report.
                    if (which == 0) operateListener.onBlock();
                    else operateListener.onReport();
                })
                .setNegativeButton(R.string.lab_cancel, null)
                .create();
    }

    public interface OperateListener {
        void onBlock();

        void onReport();
    }
}
