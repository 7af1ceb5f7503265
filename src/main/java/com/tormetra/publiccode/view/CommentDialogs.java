/*
 * Shows two no-title dialogs built from layouts. show gates a rating prompt on counters and
 * opt-out flags kept in ConfigPrefs. It first records a watch, then returns unless the count for
 * the kind has reached PROMPT_AFTER, then resets that count. Its dialog then offers feedback
 * through the caller's callback, the store page, or opting out. showComment takes free text and
 * sends it with the page URL through StatsReporter.
 */
package com.tormetra.publiccode.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cy.browser.R;
import com.cy.browser.utils.ConfigPrefs;
import com.tormetra.publiccode.network.request.http.StatsReporter;
import com.tormetra.publiccode.util.ActivityStateUtil;

import java.net.URLEncoder;

/**
 * The rating prompt after watching (type 1) or reading (type 4), and the comment box of the reader.
 */
public class CommentDialogs {

    public interface Callback {
        void onFeedback();
    }

    /** Uses of a kind before the rating prompt shows. */
    private static final int PROMPT_AFTER = 3;

    /**
     * Asks for a rating once the kind was used PROMPT_AFTER times since the last prompt, unless the
     * user rated already or asked not to be asked for this kind. Reading is counted by the reader;
     * a watch is counted here.
     */
    public static void show(final Activity activity, String url, final int type, final Callback callback) {
        // Leaves before touching any counter when the activity is gone or going, or when the user
        // already rated, so those calls don't count as uses.
        if (activity == null || activity.isFinishing() || ConfigPrefs.getWhetherHwComment(activity)) {
            return;
        }
        final boolean novel = type == 4;
        if (!novel) {
            ConfigPrefs.updateSaveWatchTvNum(activity, 1);
        }
        // Either the opt-out flag of this kind or a count below PROMPT_AFTER ends the call. With
        // PROMPT_AFTER 3, a stored count of 2 returns here and a count of 3 goes on to the prompt.
        if (novel ? ConfigPrefs.getCancelNovelDialog(activity) || ConfigPrefs.getSaveFictionNum(activity) < PROMPT_AFTER
                : ConfigPrefs.getCancelPlayerDialog(activity) || ConfigPrefs.getSaveWatchTvNum(activity) < PROMPT_AFTER) {
            return;
        }
        // The count is reset before the dialog appears, so the next prompt needs another
        // PROMPT_AFTER uses whichever button is tapped, or if the dialog is just dismissed.
        if (novel) {
            ConfigPrefs.updateSaveFictionNum(activity, 0);
        } else {
            ConfigPrefs.updateSaveWatchTvNum(activity, 0);
        }
        // All three buttons dismiss the dialog first, and each records a different outcome.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment);
        // Feedback only dismisses and calls back. It sets no flag, so the prompt can come again
        // after more uses.
        dialog.findViewById(R.id.tv_comment_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onFeedback();
            }
        });
        dialog.findViewById(R.id.tv_comment_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The rated flag is stored before the store is launched, so the first check above
                // stops all later prompts even when no store app is found.
                ConfigPrefs.setWhetherHwComment(activity, true);
                try {
                    // Opens the store listing for this app's own package through the market
                    // scheme. A device with no handler for it throws ActivityNotFoundException,
                    // which is shown as a toast instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "未找到应用市场", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opting out sets only the flag of the kind this prompt was for, so the other kind can
        // still prompt.
        dialog.findViewById(R.id.tv_comment_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (novel) {
                    ConfigPrefs.setCancelNovelDialog(activity, true);
                } else {
                    ConfigPrefs.setCancelPlayerDialog(activity, true);
                }
            }
        });
        dialog.show();
    }

    /** A box to comment on the page being read; the comment is sent to the app's server. */
    public static void showComment(final Activity activity, final String url) {
        // No counter or flag gates this box, and each call builds a fresh dialog.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment_input);
        final EditText input = dialog.findViewById(R.id.et_comment);
        dialog.findViewById(R.id.tv_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the trimmed text is empty, the dialog stays open and a hint toast is shown.
                String text = input.getText().toString().trim();
                if (text.length() == 0) {
                    Toast.makeText(activity, "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The page URL (null is sent as empty) and the text are both URL-encoded in
                    // UTF-8, so characters such as & or = can't break the query string.
                    StatsReporter.report(activity, ActivityStateUtil.statsBaseUrl + "novelcomment?url="
                            + URLEncoder.encode(url == null ? "" : url, "utf-8") + "&content=" + URLEncoder.encode(text, "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached after an encoding exception, which is only printed.
                Toast.makeText(activity, "评论已发送", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
