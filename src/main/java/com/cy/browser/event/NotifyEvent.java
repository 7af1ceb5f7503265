/*
 * Event with no fields posted on the default EventBus; its class alone signals subscribers.
 */
package com.cy.browser.event;

import org.greenrobot.eventbus.EventBus;

public class NotifyEvent {

    public static void post(){
        NotifyEvent event = new NotifyEvent();
        EventBus.getDefault().post(event);
    }
}
