package com.ixvarex.meetup.rong;

import com.zentafen.library.rong.CustomizeMessage;
import com.ixvarex.meetup.data.PMDataID;

import io.rong.imkit.model.ProviderTag;

/**
 * Registers a provider for CustomizeMessage content that hands its base class a one-element array
 * holding this app's gender dictionary id.
 */
@ProviderTag(messageContent = CustomizeMessage.class)
public class CustomizeMessageItemProvider extends com.zentafen.library.rong.CustomizeMessageItemProvider {
    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
