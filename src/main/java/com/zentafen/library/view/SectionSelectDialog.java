package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;

import java.util.ArrayList;

/**
 * Range picker over "data": a lower and an upper index, opened at "minValue" and "maxValue", kept
 * at least "difference" apart. "isReset" adds a button that hands back -198 for both.
 */
public class SectionSelectDialog extends DialogFragment {
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ArrayList<String> data = args.getStringArrayList("data");
        final int last = data.size() - 1;
        final int difference = args.getInt("difference");
        final NumberPicker minPicker = newPicker(data, args.getInt("minValue"));
        final NumberPicker maxPicker = newPicker(data, Math.max(args.getInt("maxValue"), minPicker.getValue() + difference));
        LinearLayout layout = new LinearLayout(requireContext());
        layout.addView(minPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(maxPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("headerTitle"))
                .setView(layout)
                .setPositiveButton(R.string.lab_confirm, (dialog, which) -> {
                    int min = minPicker.getValue();
                    int max = Math.min(Math.max(maxPicker.getValue(), min + difference), last);
                    // Upper first: callers store the second argument first and reopen with it as
                    // minValue.
                    confirm(max, min);
                })
                .setNegativeButton(R.string.lab_cancel, null);
        if (args.getBoolean("isReset")) {
            builder.setNeutralButton(R.string.lab_reset, (dialog, which) -> confirm(-198, -198));
        }
        return builder.create();
    }

    /**
     * An index outside the data (such as -1 for a value no longer listed) is moved into range.
     */
    private NumberPicker newPicker(ArrayList<String> data, int value) {
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(0);
        picker.setMaxValue(data.size() - 1);
        picker.setDisplayedValues(data.toArray(new String[0]));
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(value, data.size() - 1)));
        return picker;
    }

    private void confirm(int options1, int options2) {
        if (onConfirmListener != null) onConfirmListener.getValue(options1, options2);
    }

    public interface OnConfirmListener {
        void getValue(int options1, int options2);
    }
}
