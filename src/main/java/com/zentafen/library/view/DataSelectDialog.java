/*
 * Shows the "allData" keys in a single-choice or multi-choice list. One boolean array, filled from
 * "selectData" and then updated by the list's click handlers, is shared with the confirm button.
 * Confirm collects the checked entries and hands them to the listener, which may be left unset.
 */
package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.entity.MutableArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick one ("isMultiple" false) or several of "allData", with "selectData" checked at the start.
 * "isReset" adds a button that hands back an empty choice.
 */
public class DataSelectDialog extends DialogFragment {
    /**
     * Optional; confirm skips the call while it is null.
     */
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Required: a missing list fails at allData.size() below.
        final ArrayList<MutableArray> allData = args.getParcelableArrayList("allData");
        ArrayList<MutableArray> selectData = args.getParcelableArrayList("selectData");
        final String[] items = new String[allData.size()];
        final boolean[] checked = new boolean[allData.size()];
        // Stays -1 when nothing matches, so the single-choice list opens with no row selected.
        int checkedIndex = -1;
        for (int i = 0; i < items.length; i++) {
            items[i] = allData.get(i).getKey();
            // Matched by key, since the selection may come from another list of the same data.
            if (selectData != null) {
                for (MutableArray select : selectData) {
                    // Every row whose key equals a selected key is checked, so rows that share a
                    // key are all checked together.
                    if (items[i].equals(select.getKey())) checked[i] = true;
                }
            }
            // Keeps the first checked row; the single-choice list can mark only one, e.g. rows 2
            // and 5 checked gives index 2.
            if (checked[i] && checkedIndex < 0) checkedIndex = i;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("headerTitle"))
                .setPositiveButton(R.string.lab_confirm, (dialog, which) -> {
                    // Entries come back in allData order, not in the order they were tapped.
                    List<MutableArray> data = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) data.add(allData.get(i));
                    }
                    confirm(data);
                })
                .setNegativeButton(R.string.lab_cancel, null);
        if (args.getBoolean("isMultiple")) {
            // The handler keeps the shared array in step with each tick or untick.
            builder.setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
        } else {
            builder.setSingleChoiceItems(items, checkedIndex, (dialog, which) -> {
                // Clears every other row, so confirm returns only the row tapped last.
                for (int i = 0; i < checked.length; i++) checked[i] = i == which;
            });
        }
        if (args.getBoolean("isReset")) {
            // Hands the listener an empty list rather than null.
            builder.setNeutralButton(R.string.lab_reset, (dialog, which) -> confirm(new ArrayList<>()));
        }
        return builder.create();
    }

    private void confirm(List<MutableArray> data) {
        if (onConfirmListener != null) onConfirmListener.getValue(data);
    }

    public interface OnConfirmListener {
        void getValue(List<MutableArray> data);
    }
}
