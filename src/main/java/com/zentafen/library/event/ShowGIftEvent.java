/*
 * Has no fields, so receiving an instance is the entire signal.
 */
package com.zentafen.library.event;

public class ShowGIftEvent {

    public ShowGIftEvent() {
    }
}
