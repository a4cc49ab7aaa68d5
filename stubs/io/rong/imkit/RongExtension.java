// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * The input area under a conversation, in the layout rc_ext_extension_bar: a text box
 * (rc_edit_text) whose text the send button (rc_send_toggle) sends through RongIM, and a toggle
 * (rc_plugin_toggle) that shows the plugins of the registered extension modules (rc_plugin_layout).
 * It remembers the plugin that last asked for an activity result or a permission, and hands the
 * answer to it.
 */
public class RongExtension extends LinearLayout {
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private IPluginModule resultPlugin;

    public RongExtension(Context context) {
        super(context);
        initView();
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(RongUtils.getResId(getContext(), "layout", "rc_ext_extension_bar"), this, true);
        EditText editText = findViewById(RongUtils.getResId(getContext(), "id", "rc_edit_text"));
        findViewById(RongUtils.getResId(getContext(), "id", "rc_send_toggle")).setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (!text.trim().isEmpty()) {
                editText.setText(null);
                send(TextMessage.obtain(text));
            }
        });
        LinearLayout board = findViewById(RongUtils.getResId(getContext(), "id", "rc_plugin_layout"));
        findViewById(RongUtils.getResId(getContext(), "id", "rc_plugin_toggle")).setOnClickListener(v -> {
            board.removeAllViews();
            board.setVisibility(board.getVisibility() == VISIBLE ? GONE : VISIBLE);
            for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                for (IPluginModule plugin : module.getPluginModules(conversationType)) {
                    TextView item = new TextView(getContext());
                    item.setText(plugin.obtainTitle(getContext()));
                    item.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(getContext()), null, null);
                    item.setPadding(24, 12, 24, 12);
                    item.setOnClickListener(view -> {
                        board.setVisibility(GONE);
                        plugin.onClick(fragment, this);
                    });
                    board.addView(item);
                }
            }
        });
    }

    private void send(MessageContent content) {
        Message message = Message.obtain(targetId, conversationType, content);
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * The stand-in's input area has a single layout, whatever the style.
     */
    public void setInputBarStyle(InputBar.Style style) {
    }

    /**
     * The request code to start an activity with; its result goes to plugin.
     */
    public int getPluginRequestCode(int requestCode, IPluginModule plugin) {
        resultPlugin = plugin;
        return requestCode;
    }

    public void requestPermissionForPluginResult(String[] permissions, int requestCode, IPluginModule plugin) {
        resultPlugin = plugin;
        fragment.requestPermissions(permissions, requestCode);
    }

    public void showRequestPermissionFailedAlter(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
    }

    /**
     * An image picked for the image plugin is sent by the kit as an image message.
     */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        if (resultPlugin instanceof ImagePlugin && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            send(new ImageMessage(data.getData()));
        }
        if (resultPlugin != null) {
            resultPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPluginPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (resultPlugin != null) {
            resultPlugin.onRequestPermissionResult(fragment, this, requestCode, permissions, grantResults);
        }
    }
}
