// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * The input area under a conversation. It remembers the plugin that last asked for an activity
 * result or a permission, and hands the answer to it.
 */
public class RongExtension extends LinearLayout {
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private IPluginModule resultPlugin;

    public RongExtension(Context context) {
        super(context);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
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
