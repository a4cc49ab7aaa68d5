package com.zentafen.library.event;

/**
 * Event with no payload: the coin balance changed and should be read again.
 */
public class FindCoinsMinutes {

    public FindCoinsMinutes() {
    }
}
