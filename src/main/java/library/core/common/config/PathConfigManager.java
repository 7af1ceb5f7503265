/*
 * An eagerly built singleton whose provider stays null until setPathProvider is called. Readers
 * such as DownloadDatabaseHelper check it for null and fetch it on each use, since it can be
 * replaced.
 */
package library.core.common.config;

/**
 * Holds the PathProvider the app set (none until then).
 */
public class PathConfigManager {
    private static final PathConfigManager INSTANCE = new PathConfigManager();
    private PathProvider pathProvider;

    public static PathConfigManager getInstance() {
        return INSTANCE;
    }

    public PathProvider getPathProvider() {
        return pathProvider;
    }

    public void setPathProvider(PathProvider pathProvider) {
        this.pathProvider = pathProvider;
    }
}
