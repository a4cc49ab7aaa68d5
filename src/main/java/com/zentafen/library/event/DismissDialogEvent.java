/*
 * Holds no fields, so posting an instance is the whole message.
 */
package com.zentafen.library.event;

public class DismissDialogEvent {

    public DismissDialogEvent() {
    }
}
