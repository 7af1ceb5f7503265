/*
 * Empty interface declaring no methods; implementing it adds only a type.
 */
package com.cy.browser.callback;

public interface Marker {
}
