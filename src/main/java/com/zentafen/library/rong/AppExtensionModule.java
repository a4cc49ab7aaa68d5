/*
 * Extension module that replaces the default plugin list. Every conversation type gets a new list
 * holding a single AppImagePlugin, so the input panel offers only that plugin.
 */
package com.zentafen.library.rong;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class AppExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<>();
        pluginModules.add(new AppImagePlugin());
        return pluginModules;
    }

}
