/*
 * Opens share flows through the UMeng social SDK for web pages, links, images and single
 * platforms. Each share method builds its own listener that toasts on success and cancel, then
 * wraps the content in a UMWeb or UMImage and hands it to a ShareAction on the given context cast
 * to Activity. The web-page paths fill a missing title, description and thumbnail with the app
 * name, the title and the app icon. shareWebPage, shareLink and shareImage open a board limited to
 * getSharePlatforms, while shareToPlatform shares straight to one platform.
 */
package com.cy.browser.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.cy.browser.utils.DataMigrationUtils;
import com.ld.app.yiliubagame.PlayActivity;
import com.cy.browser.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;

public class ShareUtils {
    /**
     * Shared by all calls and replaced each time a thumbnail is built, so it only ever holds the
     * most recent one.
     */
    private static UMImage thumbnail;


    /**
     * A from value of "play" turns on two extras. A successful share calls PlayActivity.launch
     * with the platform name, and choosing SINA on the board while that app is not installed shows
     * a toast instead of sharing.
     */
    public static void shareWebPage(final Context context, String title, String desc, final String url, String imgUrl , final String from) {
        UMShareListener shareListener = new UMShareListener() {
            /**
             * 分享开始的回调
             * @param platform 平台类型
             */
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            /**
             * 分享成功的回调
             * @param platform 平台类型
             */
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                if("play".equals(from)){
                    // Passes the enum constant's name, for example "WEIXIN", to PlayActivity.
                    PlayActivity.launch(platform.name());
                }
            }

            /**
             * 分享失败的回调
             * @param platform 平台类型
             * @param t 错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                String errorMsg = t.getMessage();
                // Only messages containing "2008" get a toast: the two WEIXIN platforms get one
                // install prompt and every other platform gets the QQ one. Other errors stay
                // silent.
                if (errorMsg.contains("2008")) {
                    if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "请安装QQ客户端", Toast.LENGTH_LONG).show();
                    }
                }
            }

            /**
             * 分享取消的回调
             * @param platform 平台类型
             */
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
            }
        };

        // A null or empty title becomes the app name, and an empty description then copies that
        // title.
        if(title == null || "".equals(title)) {
            title = context.getString(R.string.app_name);
        }
        if(desc == null || "".equals(desc)) {
            desc = title;
        }
        if(imgUrl != null && !"".equals(imgUrl)) {
            thumbnail = new UMImage(context, imgUrl);
        } else {
            thumbnail = new UMImage(context, R.drawable.icon);
        }

        // The context must be an Activity, because the calls below cast it and would otherwise
        // throw ClassCastException.
        final UMShareAPI api = UMShareAPI.get(context);
        // Checked once, before the board opens, so the click handler uses this value even if the
        // app is installed in the meantime.
        final boolean weiboInstalled = api.isInstall((Activity) context, SHARE_MEDIA.SINA);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(thumbnail);  //缩略图
        web.setDescription(desc);//描述

        final ShareAction shareAction = new ShareAction((Activity) context);
        SHARE_MEDIA[] displaylist = getSharePlatforms(context);
        shareAction.withMedia(web)
                .setDisplayList(displaylist)
                .setCallback(shareListener)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, com.umeng.socialize.bean.SHARE_MEDIA platform) {
                        if (!weiboInstalled && platform.equals(SHARE_MEDIA.SINA) && "play".equals(from)) {
                            Toast.makeText(context, "分享失败，请安装新浪微博", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sharing only starts from the board click: the action gets its
                            // platform here, and share runs with the listener set above.
                            shareAction.setPlatform(platform).share();
                        }
                    }
                })
        .open();
    }

    public static void shareLink(final Context context, String title, String url, Bitmap bitmap) {
        // A null or empty url shares the app's store page instead. The promo text goes in as the
        // title, so the empty description falls back to it and the app icon becomes the thumbnail.
        if(TextUtils.isEmpty(url)) {
            // 分享App下载地址
            String desc = "推荐一款超好用的浏览器！快去下载吧~";
            String uri = "http://a.app.qq.com/o/simple.jsp?pkgname=" + context.getPackageName();
            ShareUtils.shareWebPage(context, desc, "", uri, "", "");
        } else {
            UMShareListener shareListener = new UMShareListener() {
                /**
                 * 分享开始的回调
                 * @param platform 平台类型
                 */
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                /**
                 * 分享成功的回调
                 * @param platform 平台类型
                 */
                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                }

                /**
                 * 分享失败的回调
                 * @param platform 平台类型
                 * @param t 错误原因
                 */
                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                }

                /**
                 * 分享取消的回调
                 * @param platform 平台类型
                 */
                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
                }
            };

            if(title == null || "".equals(title)) {
                title = context.getString(R.string.app_name);
            }
            // A recycled bitmap can no longer be drawn, so it falls back to the icon just as null
            // does.
            if(bitmap != null && !bitmap.isRecycled()){
                thumbnail = new UMImage(context, bitmap);
            } else {
                thumbnail = new UMImage(context, R.drawable.icon);
            }

            if (url.contains(DataMigrationUtils.getNewsDomain())) {
                if (url.contains("news.portal.example")) {
                    url = url.replaceAll("(?i)http(|s)://news.portal.example", "http://news.mirror.example");
                } else {
                    url = url.replaceAll("(?i)portal.example", "content.example");   //替换旧域名
                    url = url.replaceAll("(?i)https://", "http://");//将https改为http
                }
            }

            UMWeb web = new UMWeb(url);
            web.setTitle(title);//标题
            // The title doubles as the description, since this path takes no separate description.
            web.setDescription(title);//描述
            web.setThumb(thumbnail);  //缩略图

            ShareAction shareAction=new ShareAction((Activity) context);
            SHARE_MEDIA[] displaylist = getSharePlatforms(context);
            shareAction.withMedia(web)
                    .setDisplayList(displaylist)
                    .setCallback(shareListener)
                    .open();
        }
    }

    /**
     * Shares a bare image through the same four-platform board. Success and cancel show a toast,
     * and errors show nothing.
     */
    public static void shareImage(final Context context, final File imageFile) {
        UMShareListener shareListener = new UMShareListener() {
            /**
             * 分享开始的回调
             * @param platform 平台类型
             */
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            /**
             * 分享成功的回调
             * @param platform 平台类型
             */
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
            }

            /**
             * 分享失败的回调
             * @param platform 平台类型
             * @param t 错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            /**
             * 分享取消的回调
             * @param platform 平台类型
             */
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
            }
        };

        UMImage image;
        // Falls back to the app icon when the file is null or does not exist, so the share board
        // still opens.
        if(imageFile != null && imageFile.exists()){
            image = new UMImage(context, imageFile);
        } else {
            image = new UMImage(context, R.drawable.icon);
        }
        ShareAction shareAction = new ShareAction((Activity) context);
        SHARE_MEDIA[] displaylist = getSharePlatforms(context);
        shareAction.withMedia(image)
                .setDisplayList(displaylist)
                .setCallback(shareListener)
                .open();
    }

    /**
     * Unlike shareWebPage, the error callback here shows nothing. Title, description and thumbnail
     * get the same defaults.
     */
    public static void shareToPlatform(final Context context, String title, String desc, String url,
                                       String imgUrl, int platformtype) {
        // 分别是微信好友，微信朋友圈，QQ，微博的选项
        UMShareListener shareListener = new UMShareListener() {
            /**
             * 分享开始的回调
             * @param platform 平台类型
             */
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            /**
             * 分享成功的回调
             * @param platform 平台类型
             */
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
            }

            /**
             * 分享失败的回调
             * @param platform 平台类型
             * @param t 错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

            }

            /**
             * 分享取消的回调
             * @param platform 平台类型
             */
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
            }
        };

        SHARE_MEDIA platform = null;
        // Maps 1 to WEIXIN, 2 to WEIXIN_CIRCLE, 3 to QQ and 4 to SINA. Any other value, including
        // 0, falls back to WEIXIN.
        if (platformtype == 1) {
            platform = SHARE_MEDIA.WEIXIN;
        } else if (platformtype == 2) {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (platformtype == 3) {
            platform = SHARE_MEDIA.QQ;
        } else if (platformtype == 4) {
            platform = SHARE_MEDIA.SINA;
        } else {
            platform = SHARE_MEDIA.WEIXIN;
        }

        if(title == null || "".equals(title)) {
            title = context.getString(R.string.app_name);
        }
        if(desc == null || "".equals(desc)) {
            desc = title;
        }
        if(imgUrl != null && !"".equals(imgUrl)) {
            thumbnail = new UMImage(context, imgUrl);
        } else {
            thumbnail = new UMImage(context, R.drawable.icon);
        }

        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(thumbnail);  //缩略图
        web.setDescription(desc);//描述
        // No share board here: the action goes straight to the chosen platform.
        new ShareAction((Activity)context).setPlatform(platform)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Returns a new four-entry array on each call, so a caller may change it without affecting
     * other callers.
     */
    public static SHARE_MEDIA[] getSharePlatforms(Context context) {
        return new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.SINA
        };
    }
}
