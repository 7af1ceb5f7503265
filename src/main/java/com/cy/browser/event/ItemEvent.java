/*
 * Posts a string type together with a VideoTaskItem on the default EventBus. Each post call builds
 * a new event instance, so subscribers receive the item reference that was passed in.
 */
package com.cy.browser.event;

import com.media.cache.model.VideoTaskItem;

import org.greenrobot.eventbus.EventBus;

public class ItemEvent {

    private String type;
    private VideoTaskItem item;

    public static void post(String type, VideoTaskItem item){
        ItemEvent event = new ItemEvent();
        event.setType(type);
        event.setItem(item);
        EventBus.getDefault().post(event);
    }

    public String getType() {
        return type;
    }

    public void setItem(VideoTaskItem item) {
        this.item = item;
    }

    public VideoTaskItem getItem() {
        return item;
    }

    public void setType(String type) {
        this.type = type;
    }
}
