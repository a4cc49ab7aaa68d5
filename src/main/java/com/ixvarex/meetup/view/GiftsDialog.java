/*
 * Gift dialog registered under the router path "/app/GiftsDialog".
 */
package com.ixvarex.meetup.view;

import android.content.Context;
import android.widget.RadioGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.interact.adapter.GiftsAdapter;
import com.zentafen.library.view.AppRecyclerView;

@Route(path = "/app/GiftsDialog")
public class GiftsDialog extends com.zentafen.interact.view.GiftsDialog {
    @Override
    public GiftsAdapter getGiftsAdapter(Context context, RadioGroup radioGroup) {
        // The adapter is built from the refresh view's recycler view, the dialog's target id and
        // the given radio group.
        AppRecyclerView rv = refreshView.getAppRecyclerView();
        return new GiftsAdapter(context, rv, targetId, radioGroup);

    }
}
