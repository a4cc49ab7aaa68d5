package com.zentafen.library.manager;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus (EventBus 2): subscribers declare public onEventMainThread(X) methods, found
 * by name, no annotations.
 */
public class EventBusManager {

    private static final EventBusManager instance = new EventBusManager();

    public static EventBusManager Instance() {
        return instance;
    }

    private final EventBus eventBus = EventBus.getDefault();

    /**
     * The subscriber must have at least one onEvent* method, and may be registered only once.
     */
    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    /**
     * As register, and hands over at once the last sticky event of each type it takes.
     */
    public void registerSticky(Object subscriber) {
        eventBus.registerSticky(subscriber);
    }

    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    public void post(Object event) {
        eventBus.post(event);
    }

    /**
     * Also kept as the last event of its type.
     */
    public void postSticky(Object event) {
        eventBus.postSticky(event);
    }

    /**
     * Drops a sticky event once it has been handled.
     */
    public void removeStickyEvent(Object event) {
        eventBus.removeStickyEvent(event);
    }
}
