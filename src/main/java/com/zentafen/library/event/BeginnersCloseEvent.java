/*
 * Carries no data, so its type alone is the signal.
 */
package com.zentafen.library.event;

public class BeginnersCloseEvent {

    public BeginnersCloseEvent() {
    }
}
