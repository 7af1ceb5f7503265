// Stand-in for the video download library's download listener; called on the main thread.
package com.media.cache.listener;

import com.media.cache.model.VideoTaskItem;

/**
 * The stand-in never calls onOtherEvent1 to onOtherEvent6: which event each of them reports is
 * not known here (the app's listener saves the task on 1, refreshes the download button on 2 and
 * 3, and does nothing on 4 to 6).
 */
public interface IDownloadListener {
    void onDownloadPending(VideoTaskItem task);
    void onDownloadProgress(VideoTaskItem task);
    void onOtherEvent1(VideoTaskItem task);
    void onDownloadStart(VideoTaskItem task);
    void onDownloadPause(VideoTaskItem task);
    void onDownloadSuccess(VideoTaskItem task);
    void onDownloadError(VideoTaskItem task);
    void onOtherEvent2(VideoTaskItem task);
    void onOtherEvent3(VideoTaskItem task);
    void onOtherEvent4(VideoTaskItem task);
    void onOtherEvent5(VideoTaskItem task);
    void onOtherEvent6(VideoTaskItem task);
}
