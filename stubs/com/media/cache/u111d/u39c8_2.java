// Stand-in for the video download library's download listener (obfuscated names, as the app calls them); called on the main thread.
package com.media.cache.u111d;

import com.media.cache.model.VideoTaskItem;

/**
 * ળ pending, ᅟ started, ఇ progress, ṵ paused, 㧈 done, 㨟 failed. The stand-in never calls
 * ᄝ, 㺌, 㾷, ژ, ᛢ or 㲛.
 */
public interface u39c8_2 {
    void ળ(VideoTaskItem task);
    void ఇ(VideoTaskItem task);
    void ᄝ(VideoTaskItem task);
    void ᅟ(VideoTaskItem task);
    void ṵ(VideoTaskItem task);
    void 㧈(VideoTaskItem task);
    void 㨟(VideoTaskItem task);
    void 㺌(VideoTaskItem task);
    void 㾷(VideoTaskItem task);
    void ژ(VideoTaskItem task);
    void ᛢ(VideoTaskItem task);
    void 㲛(VideoTaskItem task);
}
