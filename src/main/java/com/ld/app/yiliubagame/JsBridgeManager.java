package com.ld.app.yiliubagame;

/**
 * Holds the one JsBridgeCallback the game screens serve their pages with.
 */
public class JsBridgeManager {

    private static final JsBridgeManager instance = new JsBridgeManager();
    private JsBridgeCallback callback;

    public static JsBridgeManager getInstance() {
        return instance;
    }

    public void registerCallback(JsBridgeCallback callback) {
        this.callback = callback;
    }

    public JsBridgeCallback getCallback() {
        return callback;
    }
}
