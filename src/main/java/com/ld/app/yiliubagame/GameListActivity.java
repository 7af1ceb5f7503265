package com.ld.app.yiliubagame;

import android.content.Intent;

/**
 * The game list page: a PlayActivity whose URL comes as "gamelistsurl" or "url" (with "isShortCut").
 */
public class GameListActivity extends PlayActivity {

    @Override
    protected String getGameUrl(Intent intent) {
        String url = intent.getStringExtra("gamelistsurl");
        return url != null ? url : intent.getStringExtra("url");
    }

    @Override
    protected String getActivityIndex() {
        return "3";
    }
}
