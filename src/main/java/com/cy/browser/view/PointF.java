/*
 * Mutable point with int coordinates; only x and y are set by the constructor.
 */
package com.cy.browser.view;

/**
 * Integer point of the fly-to-bottom-bar animation (BrowserMainController); z is not drawn.
 */
public class PointF {
    public int x;
    public int y;
    public int z;

    public PointF(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
