// Stand-in for the video download library's manager under its obfuscated name, as the app calls it: ᛢ getInstance, 㓑 start, Ἷ pause, 㨟 set the listener. VideoDownloadManager does the work.
package com.media.cache;

import com.media.cache.model.VideoTaskItem;
import com.media.cache.u111d.u39c8_2;

public class u3e8c_2 {
    private static final u3e8c_2 INSTANCE = new u3e8c_2();

    public static u3e8c_2 ᛢ() {
        return INSTANCE;
    }

    public void 㓑(VideoTaskItem item) {
        VideoDownloadManager.getInstance().startDownload(item);
    }

    public void Ἷ(VideoTaskItem item) {
        VideoDownloadManager.getInstance().pauseTask(item);
    }

    public void 㨟(u39c8_2 listener) {
        VideoDownloadManager.getInstance().setGlobalDownloadListener(listener);
    }
}
