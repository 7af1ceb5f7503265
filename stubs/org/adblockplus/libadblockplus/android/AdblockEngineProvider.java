// Stand-in for Adblock Plus's AdblockEngineProvider: makes the one engine from the filter file and tells the listeners.
package org.adblockplus.libadblockplus.android;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdblockEngineProvider {
    public interface EngineCreatedListener {
        void onAdblockEngineCreated(AdblockEngine engine);
    }

    public interface EngineDisposedListener {
        void onAdblockEngineDisposed();
    }

    private final File filterFile;
    private final List<EngineCreatedListener> createdListeners = new ArrayList<>();
    private final List<EngineDisposedListener> disposedListeners = new ArrayList<>();
    private boolean disabledByDefault;
    private volatile AdblockEngine engine;

    public AdblockEngineProvider(File filterFile) {
        this.filterFile = filterFile;
    }

    public void addEngineCreatedListener(EngineCreatedListener listener) {
        createdListeners.add(listener);
    }

    public void addEngineDisposedListener(EngineDisposedListener listener) {
        disposedListeners.add(listener);
    }

    public void setDisabledByDefault() {
        disabledByDefault = true;
    }

    /** Creates the engine (on a background thread when asynchronous) unless it exists. */
    public synchronized void retain(boolean asynchronous) {
        // The library's provider counts retain calls and frees the engine only when as many
        // releases follow; this stub keeps no count, so a repeat retain does nothing and the first
        // release drops the engine.
        if (engine != null) {
            return;
        }
        Runnable create = () -> {
            AdblockEngine created = new AdblockEngine(filterFile);
            created.setEnabled(!disabledByDefault);
            engine = created;
            for (EngineCreatedListener listener : createdListeners) {
                listener.onAdblockEngineCreated(created);
            }
        };
        if (asynchronous) {
            new Thread(create, "adblock-engine").start();
        } else {
            create.run();
        }
    }

    /** The engine, or null before it is created and after release. */
    public AdblockEngine getEngine() {
        return engine;
    }

    public synchronized void release() {
        engine = null;
        for (EngineDisposedListener listener : disposedListeners) {
            listener.onAdblockEngineDisposed();
        }
    }
}
