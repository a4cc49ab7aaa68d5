// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Text rows in the layout rc_item_text_message (text in android:id/text1) on a left or right
 * bubble; RongIM.init registers it. A tapped web link goes to the conversation click listener,
 * and opens in a browser when that does not handle it.
 */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(RongUtils.getResId(context, "layout", "rc_item_text_message"), group, false);
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        Context context = v.getContext();
        boolean send = message.getMessageDirection() == Message.MessageDirection.SEND;
        v.setBackgroundResource(RongUtils.getResId(context, "drawable", send ? "rc_ic_bubble_right" : "rc_ic_bubble_left"));
        Spannable text = new SpannableString(content.getContent());
        TextView textView = v.findViewById(android.R.id.text1);
        if (Linkify.addLinks(text, Linkify.WEB_URLS)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            String link = span.getURL();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
                    if (listener == null || !listener.onMessageLinkClick(context, link, message.getMessage())) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), 0);
            text.removeSpan(span);
        }
        textView.setText(text);
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
