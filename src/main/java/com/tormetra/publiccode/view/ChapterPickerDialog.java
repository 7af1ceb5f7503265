/*
 * Builds a titled list dialog from the page entities' titles and reports the tapped entity to the
 * caller's listener. Nothing is kept after show returns.
 */
package com.tormetra.publiccode.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormetra.publiccode.bean.chapter.ChapterEntity;

import java.util.List;

/**
 * Lists the catalogue's pages (e.g. "1-100章"); picking one hands it to the listener.
 */
public class ChapterPickerDialog {

    public interface ChapterPickListener {
        void onChapterPicked(ChapterEntity chapter);
    }

    public static void show(Activity activity, final List<ChapterEntity> pages, final ChapterPickListener listener) {
        String[] titles = new String[pages.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = pages.get(i).getTitle();
        }
        new AlertDialog.Builder(activity).setTitle("选择目录页").setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index, and titles was filled in the same order as
                // pages, so this picks the matching entity.
                listener.onChapterPicked(pages.get(which));
            }
        }).show();
    }
}
