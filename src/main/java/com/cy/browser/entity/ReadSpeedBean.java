/*
 * Fixed label and speed with a mutable pick flag for one entry of a speed list; speed uses the
 * scale of ReaderSettings, whose default is 10.
 */
package com.cy.browser.entity;

/**
 * One read-aloud speed choice: its label (e.g. "2X"), whether it is picked, and its speed value
 * (10 = normal rate).
 */
public class ReadSpeedBean {
    private String label;
    private boolean pick;
    private int speed;

    public ReadSpeedBean(String label, boolean pick, int speed) {
        this.label = label;
        this.pick = pick;
        this.speed = speed;
    }

    public String getLabel() {
        return label;
    }

    public boolean isPick() {
        return pick;
    }

    public void setPick(boolean pick) {
        this.pick = pick;
    }

    public int getSpeed() {
        return speed;
    }
}
