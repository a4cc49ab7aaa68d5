/*
 * Message list adapter that decorates text messages after the base binding has run. For a text
 * message it parses the message's extra as ExtraMsgInfo JSON and shows a translation when it
 * differs from the text. For incoming messages, when the local user's state is 4, it also labels
 * the income view with a count taken from the extra. Custom userCard messages have their timestamp
 * hidden.
 */
package com.zentafen.library.rong;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ExtraMsgInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.message.TextMessage;

public class AppMessageListAdapter extends MessageListAdapter {

    public AppMessageListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View v, int position, UIMessage data) {
        // Rows are recycled, so any translation left from an earlier message is cleared before
        // anything else is set.
        super.bindView(v, position, data);
        TranslationTextView contentTv = v.findViewById(android.R.id.text1);
        if (contentTv != null) {
            contentTv.resetTranslationText();
        }
        if (data != null) {
            Class<?> msgClass = data.getContent().getClass();
            // Matches TextMessage itself but not its subclasses; the CustomizeMessage check below
            // works the same way.
            if (msgClass.isAssignableFrom(TextMessage.class)) {
                TextView mDrawableLeftTv = v.findViewById(R.id.text_message_income);
                // The income label is blanked first, so a recycled row shows nothing unless the
                // checks below fill it.
                mDrawableLeftTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                mDrawableLeftTv.setText(null);
                TextMessage textMessage = (TextMessage) data.getContent();
                String extra = textMessage.getExtra();
                if (!StringUtils.isEmpty(extra)) {
                    try {
                        Gson gson = new Gson();
                        ExtraMsgInfo msgInfo = gson.fromJson(extra, ExtraMsgInfo.class);
                        if (msgInfo != null && contentTv != null) {
                            String translationTxt = msgInfo.getTranslationTxt();
                            // A blank translation becomes null; any other is trimmed before it is
                            // compared with the untrimmed original. For example, the translation "
                            // hi " against the text "hi" is not shown.
                            translationTxt = StringUtils.isEmpty(translationTxt) ? null : translationTxt.trim();
                            String txt = textMessage.getContent();
                            if (!StringUtils.isEmpty(translationTxt)) {
                                if (!translationTxt.equals(txt)) {
                                    contentTv.setTranslationText(translationTxt);
                                }
                            }
                        }
                        int status = AppUserManager.Instance().getBaseUserInfo().getState();
                        String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                        // The income label appears only on messages sent by someone else, while
                        // the local user's state is 4 and the extra's type is 1.
                        if (!data.getMessage().getSenderUserId().equals(userId) && status == 4) {
                            if (msgInfo != null && msgInfo.getType() == 1) {
                                // A value of "0" gives a green "free" label with no icon, and "5"
                                // gives an orange "+5" with the diamond icon. A non-numeric value,
                                // like a Gson parse failure, throws and is only logged by the
                                // catch below.
                                int count = Integer.valueOf(msgInfo.getValue());
                                mDrawableLeftTv.setCompoundDrawablesRelativeWithIntrinsicBounds(count == 0 ? 0 : R.mipmap.icon_income_diamond, 0, 0, 0);
                                mDrawableLeftTv.setTextColor(ContextCompat.getColor(App.mContext, count == 0 ? R.color.color23de9b : R.color.colorFF7220));
                                mDrawableLeftTv.setText(count == 0 ? "free" : "+" + count);
                            }
                        }
                    } catch (Exception e) {
                        UIHelper.log(e.getMessage());
                    }
                }

            } else if (msgClass.isAssignableFrom(CustomizeMessage.class)) {
                CustomizeMessage customizeMessage = (CustomizeMessage) data.getContent();
                if ("userCard".equals(customizeMessage.getExtra())) {
                    v.findViewById(R.id.rc_time).setVisibility(View.GONE);
                }
            }
        }
    }
}
