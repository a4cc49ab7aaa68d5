/*
 * Plugs short-video support into the RongCloud input extension: on init it registers SightMessage
 * and this package's SightMessageItemProvider, so sight messages render and respond to taps
 * through the app's own provider. For every conversation type it offers a single AppSightPlugin.
 * Connection, message and attach callbacks do nothing, and no emoticon tabs are supplied.
 */
package com.zentafen.library.rong;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 小视频更改
 */
public class SightExtensionModule extends io.rong.sight.SightExtensionModule {

    @Override
    public void onInit(String s) {
        RongIM.registerMessageType(SightMessage.class);
        RongIM.registerMessageTemplate(new SightMessageItemProvider());
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {

        // A new list is built on each call, and the conversation type does not change its
        // contents.
        List<IPluginModule> pluginModules = new ArrayList<>();

        pluginModules.add(new AppSightPlugin());

        return pluginModules;
    }

    @Override
    public void onConnect(String s) {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onReceivedMessage(Message message) {

    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {}

    @Override
    public void onDetachedFromExtension() {}

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // Null here means the module adds no emoticon tabs.
        return null;
    }
}
