/*
 * Hosts swipeable cards in a RecyclerView. init wires the given CardAdapter, a default item
 * animator, a touch helper built around CardItemTouchHelperCallback and a CardLayoutManager. It
 * must run before like, nope or onRefresh, because those use the stored adapter and touch helper.
 * like and nope move the card at adapter position 0 through the touch helper in code, and
 * onRefresh replaces the adapter's data.
 */
package com.zentafen.card.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardPanelView extends RecyclerView {
    private CardAdapter cardAdapter;
    private ItemTouchHelper touchHelper;
    private CardSwitchListener cardSwitchListener;

    public CardPanelView(@NonNull Context context) {
        super(context);
    }

    public CardPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The touch helper is attached before the layout manager is set; the listener is only stored
     * here.
     */
    public void init(CardAdapter cardAdapter, CardSwitchListener cardSwitchListener) {
        this.cardAdapter = cardAdapter;
        this.cardSwitchListener = cardSwitchListener;

        super.setItemAnimator(new DefaultItemAnimator());
        super.setAdapter(this.cardAdapter);

        ItemTouchHelper.Callback callback = new CardItemTouchHelperCallback(this.cardAdapter);
        CardLayoutManager cardLayoutManager = new CardLayoutManager();
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(this);
        super.setLayoutManager(cardLayoutManager);
    }

    public void like() {
        // With no children there is no top card to move, so the call does nothing.
        boolean triggerLike = super.getChildCount() > 0;
        if (triggerLike) {
            View topView = super.findViewHolderForAdapterPosition(0).itemView;
            RecyclerView.ViewHolder viewHolder = super.getChildViewHolder(topView);
            // 8: swipe to the right
            touchHelper.cardItemOperate(viewHolder, 0, 8);
        }
    }

    public void nope() {
        boolean triggerLike = super.getChildCount() > 0;
        if (triggerLike) {
            View topView = super.findViewHolderForAdapterPosition(0).itemView;
            RecyclerView.ViewHolder viewHolder = super.getChildViewHolder(topView);
            // 4: swipe to the left
            touchHelper.cardItemOperate(viewHolder, 0, 4);
        }
    }

    /**
     * Passes true so the adapter clears the old cards before adding the new list; a null list
     * leaves it empty.
     */
    public void onRefresh(List data){
        cardAdapter.onRefresh(data,true);
    }

    public interface CardSwitchListener {

        void entryIsComplete();

        void showUserCard(Object obj);

        void likeOperate(Object obj);

        void nopeOperate(Object obj);

        void showFinish();
    }
}
