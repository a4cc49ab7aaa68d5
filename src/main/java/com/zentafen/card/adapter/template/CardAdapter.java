/*
 * Holds the items behind a card panel and tells registered DataSetObservers whenever that list is
 * replaced, extended or cleared, while subclasses fill each card in bindView. Callers pass new
 * data through notifyDataSetChanged, and every change ends in mDataSetObservable.notifyChanged.
 * The protected find helpers let bindView reuse child views. Each one looks a child up by id or
 * tag and makes it visible, or else creates it with App.mContext, adds it and stamps it with that
 * id or tag. A second bind of the same container therefore finds the child instead of adding
 * another.
 */
package com.zentafen.card.adapter.template;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.library.application.App;
import com.zentafen.library.view.ConstrainImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class CardAdapter<T> {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    private List<T> objects;

    public CardAdapter() {
        objects = new ArrayList<>();
    }

    public CardAdapter(List<T> objects) {
        // A null argument becomes an empty list. A non-null list is kept as the same object, so
        // later clear and addAll calls change the caller's list too.
        this.objects = objects == null ? new ArrayList<T>() : objects;
    }

    public int getCount() {
        return objects.size();
    }

    public Object getItem(int position) {
        return objects.get(position);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged(List<T> objects) {
        notifyDataSetChanged(objects, true);
    }

    /**
     * With notify true the old items are dropped first: 3 items plus 2 new ones leaves 2. With
     * false they are appended, leaving 5. Observers are told either way.
     */
    public void notifyDataSetChanged(List<T> objects, boolean notify) {
        if (notify) {
            this.objects.clear();
        }
        this.objects.addAll(objects);
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void onCardClear() {
        objects.clear();
        notifyDataSetChanged();
    }

    public abstract void bindView(View view, int position);


    /**
     * Find-or-create: an existing child is made visible again, because it may have been hidden by
     * an earlier bind.
     */
    protected View findViewById(ViewGroup viewGroup, int id, int res) {
        View root = viewGroup.findViewById(id);
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
        if (root == null) {
            // With a null root, the layout_ attributes on the inflated layout's root are not
            // applied, so the view gets the container's default layout params when it is added.
            root = LayoutInflater.from(App.mContext).inflate(res, null);
            viewGroup.addView(root);
            // Setting the id after adding is what lets the next findViewById on this container
            // return this view instead of inflating a copy.
            root.setId(id);
        }
        return root;
    }

    protected View findViewByTag(ViewGroup viewGroup, String tag, int res) {
        View root = viewGroup.findViewWithTag(tag);
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
        if (root == null) {
            root = LayoutInflater.from(App.mContext).inflate(res, null);
            viewGroup.addView(root);
            // The tag plays the same role as the id in findViewById above: findViewWithTag finds
            // this view on later calls.
            root.setTag(tag);
        }
        return root;
    }

    protected ConstrainImageView findViewByImageView(ViewGroup viewGroup, int id) {
        ConstrainImageView root = viewGroup.findViewById(id);
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
        if (root == null) {
            root = new ConstrainImageView(App.mContext);
            viewGroup.addView(root);
            root.setId(id);
        }
        return root;
    }

    protected TextView findViewByTextView(ViewGroup viewGroup, int id) {
        TextView root = viewGroup.findViewById(id);
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
        if (root == null) {
            root = new TextView(App.mContext);
            viewGroup.addView(root);
            root.setId(id);
        }
        return root;
    }

    protected View findViewByView(ViewGroup viewGroup, int id) {
        View root = viewGroup.findViewById(id);
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
        if (root == null) {
            root = new View(App.mContext);
            viewGroup.addView(root);
            root.setId(id);
        }
        return root;
    }

}
