/*
 * Builds a focusable popup from menu_image and sends taps on all five items to one click handler.
 * It hides both tab items when there is no link and the save item when there is no image. The host
 * sets a Listener and may call showQrItem once a code is read. Each tap then closes the popup and
 * gives exactly one callback.
 */
package com.cy.browser.view.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cy.browser.R;

/**
 * Long-press menu for a link or an image in the page: open the link in a new or a background
 * tab, save the image, mark an ad (select mode), and, once showQrItem has brought the text of a QR
 * code found in the image, open that code. Each item closes the menu before calling the listener.
 * maxItems is the number of items (5); dataType and pageUrl describe the press for the host.
 */
public class ImageMenu extends PopupWindow implements View.OnClickListener {

    public interface Listener {
        void onSaveImage();

        void onOpenInNewTab();

        void onSelectText();

        void onQrResult(String text);

        void onOpenInBackground();
    }

    /**
     * Null until setListener; a tap with no listener still closes the menu but reports nothing.
     */
    private Listener listener;
    /**
     * Null until showQrItem runs; onQrResult receives whatever it holds at tap time.
     */
    private String qrText;
    private final View qrItem;

    public ImageMenu(Activity activity, int maxItems, int width, int height, boolean hasImage,
                     int dataType, String linkUrl, String pageUrl) {
        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // shown.
        super(View.inflate(activity, R.layout.menu_image, null), width, height, true);
        View content = getContentView();
        int[] ids = {R.id.image_menu_new_tab, R.id.image_menu_background, R.id.image_menu_save,
                R.id.image_menu_select, R.id.image_menu_qr};
        // One handler serves every item; onClick tells them apart by view id, so a new item needs
        // both an entry here and a branch there.
        for (int id : ids) {
            content.findViewById(id).setOnClickListener(this);
        }
        // A null link and an empty link both count as no link, hiding both tab items together.
        boolean hasLink = !TextUtils.isEmpty(linkUrl);
        content.findViewById(R.id.image_menu_new_tab).setVisibility(hasLink ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.image_menu_background).setVisibility(hasLink ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.image_menu_save).setVisibility(hasImage ? View.VISIBLE : View.GONE);
        qrItem = content.findViewById(R.id.image_menu_qr);
        // Together with the background drawable set next, this lets a touch beside the popup close
        // it; the transparent color keeps the layout's own look.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Text of a QR code found in the pressed image: shows the "open QR code" item.
     */
    public void showQrItem(String text) {
        qrText = text;
        qrItem.setVisibility(View.VISIBLE);
    }

    public void dismissMenu() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the menu is gone before any callback runs, even when no listener
        // is set.
        dismiss();
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.image_menu_new_tab) {
            listener.onOpenInNewTab();
        } else if (id == R.id.image_menu_background) {
            listener.onOpenInBackground();
        } else if (id == R.id.image_menu_save) {
            listener.onSaveImage();
        } else if (id == R.id.image_menu_select) {
            listener.onSelectText();
        } else {
            listener.onQrResult(qrText);
        }
    }
}
