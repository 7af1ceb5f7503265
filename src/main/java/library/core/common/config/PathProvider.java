/*
 * Implemented by the app and registered in PathConfigManager. DownloadDatabaseHelper joins root,
 * package name and a file name from it.
 */
package library.core.common.config;

/**
 * Tells the library where the app keeps its files. An empty root means the app's private storage.
 */
public interface PathProvider {
    String getPackageName();

    String getTempPath();

    /** Ends with a separator, or is empty. */
    String getRootPath();
}
