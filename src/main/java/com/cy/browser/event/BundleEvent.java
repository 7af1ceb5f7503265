/*
 * Event posted on the default EventBus that carries a string type and an optional Bundle;
 * subscribers tell events apart by type.
 */
package com.cy.browser.event;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class BundleEvent {

    private String type;
    private Bundle bundle;

    public static void postWithBundle(String type, Bundle bundle){
        BundleEvent event = new BundleEvent();
        event.setType(type);
        event.setBundle(bundle);
        EventBus.getDefault().post(event);
    }

    /**
     * Leaves the bundle null, so subscribers must check getBundle before using it.
     */
    public static void post(String type){
        BundleEvent event = new BundleEvent();
        event.setType(type);
        EventBus.getDefault().post(event);
    }

    public String getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
