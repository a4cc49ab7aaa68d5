/*
 * List adapter that shows each QuestionInfo's content as one plain text row. It follows the
 * view-holder pattern: a row view is inflated and styled once, then only its text is updated when
 * the view is reused.
 */
package com.ixvarex.meetup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.library.adapter.GeneralAdapter;
import com.zentafen.library.application.App;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.entity.QuestionInfo;

import java.util.List;

public class AboutAdapter extends GeneralAdapter<QuestionInfo> {

    public AboutAdapter(Context activity, List<QuestionInfo> dataList) {
        super(activity);
        // A null list leaves the adapter empty instead of throwing.
        if (dataList != null) {
            objects.addAll(dataList);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout's root must be a TextView, because ViewHolder casts the whole row view to
            // TextView.
            convertView = LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item from getItem is cast to QuestionInfo.
        QuestionInfo questionInfo = (QuestionInfo) getItem(position);

        holder.textView.setText(questionInfo.getContent());

        return convertView;
    }

    static class ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            textView = (TextView) view;
            // Rows are full width and item_50 tall, with item_15 padding on the left and right, a
            // ripple background and black text.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_50));
            textView.setBackgroundResource(R.drawable.android_ripple_style);
            textView.setPadding(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15), 0, App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15), 0);
            textView.setLayoutParams(params);
            textView.setTextColor(Color.BLACK);
        }
    }
}
