/*
 * Provides one lazily created EventBus for the app and defines the event carried over it: two
 * component names with a mode and a primary flag. EventSubscriber takes every posted object
 * through onEvent and forwards only ComponentEvent instances to its abstract handler.
 */
package com.cmcm.freevpn.util;

import android.content.ComponentName;

import de.greenrobot.event.EventBus;

/**
 * EventBusProvider
 */
public final class EventBusProvider {

    /**
     * Volatile, so a thread that sees a non-null reference in the unlocked check also sees a fully
     * constructed bus.
     */
    static volatile EventBus eventBus;
    public static EventBus getEventBus() {
        if (eventBus == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a bus.
            synchronized (EventBus.class) {
                if (eventBus == null) {
                    eventBus = new EventBus();
                }
            }
        }
        return eventBus;

    }


    public final static class ComponentEvent {
        public ComponentName firstComponent;
        public ComponentName secondComponent;
        public int mode;
        public boolean isPrimary = false;

        private ComponentEvent(ComponentName firstComponent, ComponentName secondComponent, int mode, boolean isPrimary) {
            this.firstComponent = firstComponent;
            this.secondComponent = secondComponent;
            this.mode = mode;
            this.isPrimary = isPrimary;
        }


        public ComponentEvent(ComponentName firstComponent, ComponentName secondComponent) {
            this(firstComponent, secondComponent, ComponentEventMode.MODE_FIRST);
        }

        /**
         * The single-component form leaves the second component null and marks the event primary;
         * the two-component form is never primary.
         */
        public ComponentEvent(ComponentName primaryComponent) {
            this(primaryComponent, null, ComponentEventMode.MODE_FIRST, true);
        }

        public final static class ComponentEventMode {
            public static int MODE_FIRST = 1;
            public static int MODE_SECOND = 2;
            public static int MODE_THIRD = 3;
        }

        private ComponentEvent(ComponentName firstComponent, ComponentName secondComponent, int mode) {
            this(firstComponent, secondComponent, mode, false);
        }
    }

    public static abstract class EventSubscriber {
        public abstract void onComponentEvent(ComponentEvent event);
        public void onEvent(Object event) {
            // Any other posted type is ignored.
            if(event != null && event instanceof ComponentEvent) {
                onComponentEvent((ComponentEvent)event);
            }
        }
    }
}
