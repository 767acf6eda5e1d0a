/*
 * Sends a payload-free exit event on a private static EventBus instead of the default bus.
 */
package tv.galsalia.saonian.eventbus;

import de.greenrobot.event.EventBus;

/**
 * 登出账号事件
 */
public class OnExitEvent {

    public static EventBus eventBus = new EventBus();

    /**
     * The isRegistered check lets callers register the same subscriber more than once without an
     * error.
     */
    public static void register(Object subscriber) {
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public static void unRegister(Object subscriber) {
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }

    public static void post() {
        eventBus.post(new OnExitEvent());
    }
}
