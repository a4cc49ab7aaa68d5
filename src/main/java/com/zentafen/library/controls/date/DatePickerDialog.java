/*
 * Asks for a date in an AlertDialog that wraps a DatePicker set from the fragment's arguments,
 * then passes the chosen date to a listener on confirm. The arguments must be set before the
 * dialog is shown. Cancel closes the dialog without calling the listener.
 */
package com.zentafen.library.controls.date;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;

/**
 * Date picker opened at the "year", "month" (0-based) and "dayOfMonth" arguments, titled
 * "headerTitle". Confirm hands back the date with a 1-based month.
 */
public class DatePickerDialog extends DialogFragment {
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no arguments were set. A missing int
        // key reads as 0, and a month of 0 is January.
        Bundle args = requireArguments();
        final DatePicker datePicker = new DatePicker(requireContext());
        datePicker.updateDate(args.getInt("year"), args.getInt("month"), args.getInt("dayOfMonth"));
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("headerTitle"))
                .setView(datePicker)
                .setPositiveButton(R.string.lab_confirm, (dialog, which) -> {
                    if (onConfirmListener != null) {
                        // DatePicker months run from 0 to 11, so adding 1 gives 1 to 12: picking 5
                        // March calls getValue(year, 3, 5). If no listener is set, confirm only
                        // closes the dialog.
                        onConfirmListener.getValue(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                    }
                })
                .setNegativeButton(R.string.lab_cancel, null)
                .create();
    }

    public interface OnConfirmListener {
        void getValue(int y, int m, int d);
    }
}
