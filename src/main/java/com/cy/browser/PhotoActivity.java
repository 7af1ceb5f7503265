/*
 * Collects image files from the storage and cache folders, sorts them by modification time and
 * shows one at a time with previous, next and delete buttons. show clamps the requested index, so
 * the buttons stop at either end. The list is built once in onCreate, so pictures saved later
 * appear only when the screen is opened again.
 */
package com.cy.browser;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.cy.browser.utils.AppConfig;
import com.cy.browser.view.photowall.TPhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The saved pictures (page images in AppConfig.currentStoragePath, video screenshots in
 * AppConfig.cacheDirPath), newest first, one at a time in a zoomable TPhotoView.
 */
public class PhotoActivity extends RootActivity {

    private final List<File> images = new ArrayList<>();
    private int index;
    private TPhotoView photoView;
    private TextView counter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("图片管理");
        photoView = findViewById(R.id.photo_view);
        counter = findViewById(R.id.photo_counter);
        findViewById(R.id.photo_prev).setOnClickListener(v -> show(index - 1));
        findViewById(R.id.photo_next).setOnClickListener(v -> show(index + 1));
        findViewById(R.id.photo_delete).setOnClickListener(v -> {
            // The entry leaves the list only if the file was really deleted, which keeps list and
            // disk in step.
            if (!images.isEmpty() && images.get(index).delete()) {
                images.remove(index);
                // show clamps the index, so deleting the last picture shows the new last one, and
                // deleting the only one shows the empty state.
                show(index);
            }
        });
        addImages(AppConfig.currentStoragePath);
        // The cache folder is skipped when it is the storage folder itself, so no picture is
        // listed twice.
        if (AppConfig.cacheDirPath != null && !AppConfig.cacheDirPath.equals(AppConfig.currentStoragePath)) {
            addImages(AppConfig.cacheDirPath);
        }
        // Newest first: the comparator compares b before a.
        Collections.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        show(0);
    }

    private void addImages(String dir) {
        // listFiles returns null for a missing or unreadable folder, and such a folder adds
        // nothing.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Lowercased, so a name like PHOTO.JPG matches too.
            String name = f.getName().toLowerCase();
            if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp"))) {
                images.add(f);
            }
        }
    }

    private void show(int i) {
        if (images.isEmpty()) {
            photoView.setImageDrawable(null);
            counter.setText("暂无图片");
            return;
        }
        // With 3 images, show(-1) shows index 0 and show(3) shows index 2.
        index = Math.max(0, Math.min(i, images.size() - 1));
        photoView.setImageBitmap(BitmapFactory.decodeFile(images.get(index).getPath()));
        // One-based counter: index 0 of 3 images reads "1/3".
        counter.setText((index + 1) + "/" + images.size());
    }
}
