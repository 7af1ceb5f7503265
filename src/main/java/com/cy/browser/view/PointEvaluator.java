/*
 * Interpolates animation points along a curve with one fixed control point, given once at
 * construction and shared by every frame. Each frame returns a new point, so earlier frames are
 * never changed.
 */
package com.cy.browser.view;

import android.animation.TypeEvaluator;

/**
 * Quadratic Bezier from the start to the end point, bent through the control point.
 */
public class PointEvaluator implements TypeEvaluator<PointF> {
    private final PointF control;

    public PointEvaluator(PointF control) {
        this.control = control;
    }

    @Override
    public PointF evaluate(float t, PointF start, PointF end) {
        float u = 1 - t;
        // Coordinates are cut to int after blending. At t = 0.5 with start x 0, control x 100 and
        // end x 0, x is 0.25·0 + 0.5·100 + 0.25·0 = 50.
        int x = (int) (u * u * start.x + 2 * t * u * control.x + t * t * end.x);
        int y = (int) (u * u * start.y + 2 * t * u * control.y + t * t * end.y);
        return new PointF(x, y);
    }
}
