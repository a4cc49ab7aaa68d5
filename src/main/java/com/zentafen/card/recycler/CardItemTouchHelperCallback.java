/*
 * Sets up touch handling for the cards: swipes are allowed only to the left, dragging to reorder
 * is refused, and a finished swipe is only logged with its direction.
 */
package com.zentafen.card.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.utils.UIHelper;

public class CardItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private RecyclerView.Adapter adapter;

    public CardItemTouchHelperCallback(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only swiping to the left (4) is allowed
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
        // Returning false rejects every move, so items never change position by dragging.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // With only LEFT enabled in getMovementFlags, this is the branch a user swipe reaches;
        // neither branch changes the adapter.
        if (direction == ItemTouchHelper.LEFT) {
            UIHelper.log("TouchHelper:" + "ItemTouchHelper.LEFT");
        } else if (direction == ItemTouchHelper.RIGHT) {
            UIHelper.log("TouchHelper:" + "ItemTouchHelper.RIGHT");
        }
    }
}
