/*
 * A dialog fragment whose only content is an indeterminate spinner, styled with the library's base
 * dialog style.
 */
package com.zentafen.library.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;

/**
 * A spinner over the screen while a request runs.
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog and its window are created, so the style takes
        // effect.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout resource, using the inflater's context.
        return new ProgressBar(inflater.getContext());
    }
}
