/*
 * Shows two dialogs from the video player, a download prompt and a screenshot preview, and finds
 * the files a download leaves on disk. The download dialog builds a VideoTaskItem and hands it on
 * through ItemEvent. The capture dialog grabs the player's current frame and saves copies of it
 * from background threads. getDownloadedVideo and getCachedFile rebuild the on-disk paths from the
 * task's URL hash and file name. All dialogs, the screenshot and the dismiss flag live in fields
 * of this single object, so each new dialog replaces the state of the previous one.
 */
package com.cy.browser.webViewVideo

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import cn.jzvd.Jzvd
import com.cy.browser.R
import com.cy.browser.ads.AdController
import com.cy.browser.event.ItemEvent
import com.cy.browser.event.NotifyEvent
import com.cy.browser.utils.AppConfig
import com.cy.browser.utils.ConfigPrefs
import com.cy.browser.utils.DataMigrationUtils
import com.cy.browser.utils.DeviceUtils
import com.cy.browser.utils.ImageSaver
import com.cy.browser.utils.media.ShortcutCreator
import com.tormetra.publiccode.util.AdConfigPrefs
import com.tormetra.publiccode.util.ErrorLogger
import com.tormetra.publiccode.view.CustomDialog
import com.media.cache.VideoDownloadManager
import com.media.cache.model.VideoTaskItem
import com.media.cache.utils.CacheKeyUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID

object DownloadVideoUtil {

    /**
     * Replaced on every call. The click listeners read it when clicked, so they act on whichever
     * dialog was opened last.
     */
    private var downDialog: CustomDialog? = null

    @JvmStatic
    fun showDownloadDialog(activity: Activity?, videoUrl: String, title: String, fullScreen: Int, orientation: Int) {
        // A missing or finishing activity cannot host a dialog, so nothing is shown.
        if (activity == null || activity.isFinishing) return
        if (!DeviceUtils.isConnected()) {
            Toast.makeText(activity, activity.getString(R.string.app_check_network), Toast.LENGTH_SHORT).show()
            return
        }
        // This is a three-way result. Null means no network and aborts here; true and false pick
        // the Wi-Fi or mobile-data layout below.
        val wifi = DataMigrationUtils.isWifiConnected(activity)
        if (wifi == null) {
            Toast.makeText(activity, "无网络,联网后重试", Toast.LENGTH_SHORT).show()
            return
        }
        // Because the dialog is not cancelable, the back key and outside taps do nothing; only the
        // buttons and the close text dismiss it.
        downDialog = CustomDialog(activity, com.cy.browser.R.style.MyDialogStyle)
        downDialog!!.setCancelable(false)
        downDialog!!.show()
        val window = downDialog!!.window
        if (window != null) {
            val windowManager = activity.windowManager
            val display = windowManager.defaultDisplay
            val params = window.attributes
            // Only the value 1 gives a centred 360dp box. Any other value stretches the dialog
            // across the display width and docks it at the bottom.
            if (fullScreen == 1) {
                params.width = DataMigrationUtils.dpToPx(360)
                window.setGravity(Gravity.CENTER)
            } else {
                params.width = (display.width * 1.0).toInt()
                window.setGravity(Gravity.BOTTOM)
            }
            // The mobile-data layout is 36dp taller (214 vs 178dp) to fit the notice row that is
            // made visible for that case.
            if (wifi) {
                params.height = DataMigrationUtils.dpToPx(178)
            } else {
                params.height = DataMigrationUtils.dpToPx(214)
            }
            window.attributes = params
            window.setContentView(R.layout.download_video_dialog)
            window.setWindowAnimations(com.cy.browser.R.style.mystyle)
            val tvTitle = window.findViewById<TextView>(R.id.tv_title)!!
            val tvName = window.findViewById<TextView>(R.id.tv_video_name)!!
            val relaNotify = window.findViewById<RelativeLayout>(R.id.rela_notify)!!
            val btCancel = window.findViewById<Button>(R.id.bt_cancel)!!
            val btSure = window.findViewById<Button>(R.id.bt_sure)!!
            val tvNotify = window.findViewById<TextView>(R.id.tv_notify)!!
            val relaSize = window.findViewById<RelativeLayout>(R.id.rela_size)!!
            val tvClose = window.findViewById<TextView>(R.id.tv_close)!!
            tvTitle.text = "缓存提示"
            btSure.text = "确认缓存"
            relaSize.visibility = View.GONE
            tvClose.setOnClickListener { downDialog!!.cancel() }
            // One task is built per dialog and captured by both buttons, so both events carry the
            // same URL, title and orientation.
            val videoTask = createVideoTask(videoUrl, title)
            videoTask.fullScreenOrientation = orientation
            tvName.text = title
            if (wifi) {
                relaNotify.visibility = View.GONE
                tvClose.visibility = View.GONE
                btCancel.text = "取消"
            } else {
                relaNotify.visibility = View.VISIBLE
                tvClose.visibility = View.VISIBLE
                tvNotify.text = "当前为非WIFI网络，确认缓存吗？"
                btCancel.text = "等待WIFI时缓存"

            }
            // On Wi-Fi this button only closes the dialog. On mobile data it also queues the task
            // to wait for Wi-Fi.
            btCancel.setOnClickListener {
                downDialog!!.cancel()
                if (!wifi) {
                    ItemEvent.post("ClickWaitWifiDownload", videoTask)
                }
            }
            btSure.setOnClickListener {
                // The ad is loaded only when this check passes. The download event is posted
                // whether or not an ad was loaded.
                if (AdConfigPrefs.checkAndCountVideoShow(activity)) {
                    ErrorLogger.logEvent(activity, "video_click", "download")
                    AdController.getInstance().loadAds(activity, 6)
                }
                downDialog!!.cancel()
                ItemEvent.post("ClickDownload", videoTask)
            }
        }
    }

    private var captureDialog: CustomDialog? = null

    //用于存当前视频画面的截图
    private var screenshot: Bitmap? = null

    /**
     * Records whether opening the capture dialog performed a click on startLayoutBottom. The
     * dismiss listener reads it to decide whether to click again.
     */
    private var clickOnDismiss = false

    @JvmStatic
    fun showCaptureDialog(activity: Activity?, startLayoutBottom: RelativeLayout, triggerType: Int, myJzvdStd: MyJzvdStd) {
        if (activity == null || activity.isFinishing) return
        captureDialog = CustomDialog(activity, R.style.TransparentDialog)
        captureDialog!!.show()
        val window = captureDialog!!.window
        if (window != null) {
            val windowManager = activity.windowManager
            val display = windowManager.defaultDisplay
            val params = window.attributes
            // The dialog window is sized to the full display, so the transparent backdrop covers
            // the screen.
            params.width = (display.width * 1.0).toInt()
            params.height = (display.height * 1.0).toInt()
            window.attributes = params
            window.setContentView(R.layout.caputre_dialog_layout)
            val relaDefined1 = window.findViewById<RelativeLayout>(R.id.rela_default1)!!
            // Tapping this area closes the dialog. The second area gets a listener that does
            // nothing, so taps on it have no effect.
            relaDefined1.setOnClickListener { captureDialog!!.dismiss() }
            val relaDefined2 = window.findViewById<RelativeLayout>(R.id.rela_default2)!!
            relaDefined2.setOnClickListener { }
            val img = window.findViewById<ImageView>(R.id.img)!!
            // The image box is 220x386dp for a portrait video (full screen in portrait, see
            // MyJzvdStd) and 386x220dp otherwise.
            if (Jzvd.FULLSCREEN_ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                img.layoutParams.height = DataMigrationUtils.dpToPx(386)
                img.layoutParams.width = DataMigrationUtils.dpToPx(220)
            } else {
                img.layoutParams.height = DataMigrationUtils.dpToPx(220)
                img.layoutParams.width = DataMigrationUtils.dpToPx(386)
            }
            val tvDownloadImg = window.findViewById<TextView>(R.id.tv_download_img)!!
            val tvSaveImg = window.findViewById<TextView>(R.id.tv_save_img)!!
            val tvClose = window.findViewById<ImageView>(R.id.tv_close)!!
            tvClose.setOnClickListener { captureDialog!!.dismiss() }
            tvDownloadImg.setOnClickListener {
                // Both save buttons refuse to work while offline and show the same toast as the
                // download dialog.
                if (!DeviceUtils.isConnected()) {
                    Toast.makeText(activity, activity.getString(R.string.app_check_network), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The button is disabled before the save starts, so each dialog saves at most one
                // copy here, even if writing fails.
                tvDownloadImg.text = "已存入图片管理"
                tvDownloadImg.setBackgroundResource(R.drawable.bg_gray_button)
                tvDownloadImg.isClickable = false
                // The thread saves its own copy: closing the dialog recycles the screenshot.
                val shot = screenshot?.copy(Bitmap.Config.ARGB_8888, false)
                Thread {
                    // A random UUID name keeps repeated captures from overwriting each other in
                    // the cache directory.
                    val path = AppConfig.cacheDirPath + UUID.randomUUID().toString() + ".jpg"
                    //保存到图片管理
                    if (saveBitmap(shot, File(path))) {
                        //通知图库更新
                        ShortcutCreator.addToGallery(activity, path)
                        // The notice flag and the UI event follow only a successful write. The
                        // event is posted back on the main thread.
                        ConfigPrefs.setShowImgNotice(activity, true)
                        activity.runOnUiThread { NotifyEvent.post() }
                    }
                }.start()
            }
            tvSaveImg.setOnClickListener {
                if (!DeviceUtils.isConnected()) {
                    Toast.makeText(activity, activity.getString(R.string.app_check_network), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                tvSaveImg.text = "保存成功"
                tvSaveImg.setBackgroundResource(R.drawable.bg_gray_button)
                tvSaveImg.isClickable = false
                val shot = screenshot?.copy(Bitmap.Config.ARGB_8888, false)
                Thread {
                    // This button writes to DCIM/Camera under the storage root, creating the
                    // folder first if it is missing.
                    val folderPath: String = AppConfig.storageRoot + "DCIM/Camera"
                    val folderFile = File(folderPath)
                    if (!folderFile.exists()) {
                        folderFile.mkdirs() // 创建文件夹
                    }
                    val path = AppConfig.storageRoot + "DCIM/Camera/" + UUID.randomUUID().toString() + ".jpg"
                    if (saveBitmap(shot, File(path))) {
                        //通知图库更新
                        ShortcutCreator.addToGallery(activity, path)
                    }
                }.start()

            }
            // This listener is set before the click below runs, so the dialog is set up to undo
            // that click on dismiss. Both steps use the same startLayoutBottom.
            captureDialog!!.setOnDismissListener {
                // This undoes the click made when the dialog opened, only for trigger type 4.
                if (clickOnDismiss) {
                    startLayoutBottom.performClick()
                }
                // Recycling frees the frame's pixels. The save threads are unaffected because they
                // already hold their own copies.
                if (screenshot != null) {
                    screenshot!!.recycle()
                    screenshot = null
                }
            }
            // The flag is reset on every open because it is shared across dialogs; otherwise a
            // previous trigger-4 dialog would leak into this one.
            clickOnDismiss = false
            if (triggerType == 4) {
                clickOnDismiss = true
                startLayoutBottom.performClick()
            }
            val textureView = myJzvdStd.textureView
            // The frame is copied from the player's TextureView when the dialog opens; the dismiss
            // listener recycles it and clears the field, so each dialog owns one screenshot.
            // Before the player has a surface there is no frame: no picture, and nothing to save.
            screenshot = textureView?.bitmap
            // The image is set only when a live frame exists; otherwise the preview stays empty.
            if (screenshot != null && !screenshot!!.isRecycled) {
                img.setImageBitmap(screenshot)
            }
        }
    }

    /**
     * 获取缓存的视频
     */
    @JvmStatic
    fun getDownloadedVideo(videoTask: VideoTaskItem): File? {
        // The path is downloadPath/hash(url)/fileName + ".mp4", with every "/" in the name
        // replaced by "-". For example, the title "a/b" becomes "a-b.mp4". The method returns null
        // when that file does not exist.
        var file: File? = null
        val fileHash = CacheKeyUtil.hashUrl(videoTask.url)
        // If the manager's download path is null or empty, it is initialised first, so the
        // directory below is never built on an empty root.
        if (VideoDownloadManager.getInstance().downloadPath.isNullOrEmpty()){
            ImageSaver.initVideoDownloadPath(null)
        }
        val videoDir = File(VideoDownloadManager.getInstance().downloadPath, fileHash)
        val videoFile = File(videoDir, videoTask.fileName.replace("/", "-") + ".mp4")

        if (videoFile.exists()) {
            file = videoFile
        }
        return file
    }

    @JvmStatic
    fun getCachedFile(videoTask: VideoTaskItem): File? {
        // This looks in the same hash directory as getDownloadedVideo, but for the raw cache file,
        // and returns null if it is absent.
        var file: File? = null
        val fileHash = CacheKeyUtil.hashUrl(videoTask.url)
        if (VideoDownloadManager.getInstance().downloadPath.isNullOrEmpty()){
            ImageSaver.initVideoDownloadPath(null)
        }
        val videoDir = File(VideoDownloadManager.getInstance().downloadPath, fileHash)
        val videoFile: File
        val url = videoTask.url.lowercase(Locale.getDefault())
        if (url.split("\\?".toRegex()).toTypedArray()[0].endsWith(".m3u8")) {
            videoFile = File(videoDir, "localPlayList.m3u8")
        } else {
            videoFile = File(videoDir, "1")
        }
        if (videoFile.exists()) {
            file = videoFile
        }
        return file
    }

    @JvmStatic
    fun createVideoTask(videoUrl: String, title: String): VideoTaskItem {
        val videoTask = VideoTaskItem(videoUrl, 1)
        // The title becomes the file name that getDownloadedVideo later uses to locate the
        // finished .mp4.
        videoTask.fileName = title
        return videoTask
    }


    /**
     * Returns false for a null bitmap, or when opening, compressing or flushing throws. The image
     * is written as a JPEG at quality 100.
     */
    fun saveBitmap(bitmap: Bitmap?, path: File?): Boolean {
        if (bitmap == null) {
            return false
        }
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(path)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // The stream is closed in every case once it was opened. A failure while closing is
            // only printed and does not change the result.
            if (out != null) {
                try {
                    out.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return true
    }
}
