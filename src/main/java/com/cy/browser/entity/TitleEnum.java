/*
 * Five plain title bar states with no fields or behaviour.
 */
package com.cy.browser.entity;

/**
 * The states of the title bar.
 */
public enum TitleEnum {
    INDEX, WEBSITE, INPUTURL, SEARCH, HOME
}
