package dev.aldavia.librarymanager;

/**
 * Interface for receiving download progress notifications.
 */
public interface DownloadListener {

    /**
     * Called when a library download starts.
     *
     * @param dependency the dependency being downloaded.
     * @param totalBytes total size in bytes.
     */
    void onDownloadStarted(Dependency dependency, long totalBytes);

    /**
     * Called periodically with download progress.
     *
     * @param dependency      the dependency being downloaded.
     * @param downloadedBytes bytes downloaded so far.
     * @param totalBytes      total bytes to download.
     */
    void onDownloadProgress(Dependency dependency, long downloadedBytes, long totalBytes);

    /**
     * Called when a library download completes successfully.
     *
     * @param dependency the dependency that was downloaded.
     */
    void onDownloadCompleted(Dependency dependency);

    /**
     * Called when a library was already present and skipped.
     *
     * @param dependency skipped dependency.
     */
    void onDownloadSkipped(Dependency dependency);
}
