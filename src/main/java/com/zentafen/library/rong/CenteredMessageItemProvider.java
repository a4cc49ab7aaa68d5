/*
 * Draws CenteredMessage rows as a single centered text with no portrait, always showing the
 * send-gift tip. On tap it posts a ShowGIftEvent and records a statistics event.
 */
package com.zentafen.library.rong;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.library.R;
import com.zentafen.library.event.ShowGIftEvent;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Previews in the conversation list omit the sender name, and rows carry no avatar.
 */
@ProviderTag(messageContent = CenteredMessage.class, showPortrait = false, showSummaryWithName = false, centerInHorizontal = true)
public class CenteredMessageItemProvider extends IContainerItemProvider.MessageProvider<CenteredMessage> {

    static class ViewHolder {
        TextView contentTv;

        public ViewHolder(View view) {
            // The inflated layout's root must itself be a TextView, or this cast throws.
            contentTv = (TextView) view;
        }
    }


    @Override
    public void bindView(View v, int position, CenteredMessage content, UIMessage message) {

        ViewHolder holder = (ViewHolder) v.getTag();
        // The text comes from a fixed resource; the message's content, extra and customType are
        // not shown.
        holder.contentTv.setText(R.string.lab_send_gift_tips);
    }

    @Override
    public Spannable getContentSummary(CenteredMessage data) {
        String text = UIHelper.getString(R.string.lab_send_gift_tips);
        return new SpannableString(text);
    }

    @Override
    public void onItemClick(View view, int position, CenteredMessage content, UIMessage message) {
        // The gift event is posted before the statistics call, and both happen on every tap.
        EventBusManager.Instance().post(new ShowGIftEvent());
        Tools.statisticsEvent("Tips_gift_rapid_reply");
    }

    @Override
    public void onItemLongClick(View view, int position, CenteredMessage content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so the root's layout params are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.message_centered_item, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemLongClickAction(View view, int position, UIMessage message) {
    }
}
