/*
 * Holds one eagerly built cached thread pool, shared through getInstance(); the pool starts
 * threads on demand and reuses idle ones, and nothing here ever shuts it down.
 */
package com.cy.browser.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background pool for the app's network and file work.
 */
public class TaskRunner {
    private static final TaskRunner instance = new TaskRunner();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskRunner getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
