/*
 * Resets reader mode when the browser starts and holds the chapter script. As content, the script
 * picks the element whose own text nodes and paragraph children hold the most trimmed text. It
 * counts only links whose href starts with http, taking the first whose text starts with the
 * next-chapter or next-page words and the first whose whole text is a catalogue label. It sends
 * nothing unless the content reaches 100 characters and one link was found; the title is the first
 * h1, else the document title.
 */
package com.tormetra.publiccode.noveltranscode;

import android.app.Activity;

import com.tormetra.publiccode.noveltranscode.db.NovelDatabaseHelper;

/**
 * Starts the reader mode with the browser: no page is in reader mode yet, and the novel database
 * (bookmarks, read novels) is opened.
 */
public class NovelTranscodeManager {

    /**
     * Run in a tab's finished page: when the page holds a chapter (a block of text, and a link to
     * the next chapter or the catalogue) it hands toReader.setFictionInfo FictionBean's fields as JSON.
     */
    public static final String CHAPTER_SCRIPT = "(function(){var best=null,max=0,els=document.querySelectorAll('div,article,section,td');"
            + "for(var i=0;i<els.length;i++){var n=0,c=els[i].childNodes;for(var j=0;j<c.length;j++){"
            + "if(c[j].nodeType==3||c[j].nodeName=='P')n+=c[j].textContent.trim().length;}if(n>max){max=n;best=els[i];}}"
            + "var next='',cat='',as=document.querySelectorAll('a');for(var i=0;i<as.length;i++){"
            + "var t=as[i].textContent.replace(/\\s/g,''),h=as[i].href||'';if(h.indexOf('http')!=0)continue;"
            + "if(!next&&/^下一[章页]/.test(t))next=h;if(!cat&&/^(目录|章节目录|章节列表|返回目录|返回书页)$/.test(t))cat=h;}"
            + "if(!best||max<100||!(next||cat))return;var h1=document.querySelector('h1');"
            + "toReader.setFictionInfo(JSON.stringify({title:(h1?h1.textContent:document.title).trim(),content:best.innerText,"
            + "currentUrl:document.URL,nextUrl:next,catalogUrl:cat}));})();";

    public static void init(Activity activity) {
        // All four flags go false, so no tab starts in reader mode even if the process kept old
        // values.
        NovelTranscodeConfig.enabled = false;
        NovelTranscodeConfig.transcodeEnabled = false;
        NovelTranscodeConfig.readMode = false;
        NovelTranscodeConfig.readerOpen = false;
        // getDatabase is called only for its side effect of opening the database at start; its
        // return value is dropped.
        NovelDatabaseHelper.getInstance(activity).getDatabase();
    }
}
