/*
 * Maps rows of DatabaseHelper's tables to entity objects and back, on one SQLiteDatabase that the
 * caller opens and owns. Reads use an explicit order (grid index, newest timestamp or insertion
 * _id) and close each cursor before returning. Writes are plain inserts, deletes and one update.
 * Only insertAll wraps its work in a transaction, and replaceAll's delete runs before and outside
 * it. Position blocks and name suggestions are filled from parallel JSONArrays read by the same
 * index.
 */
package com.cy.browser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cy.browser.entity.ContentEntity;
import com.cy.browser.entity.ModifyQueueArrEntity;
import com.cy.browser.entity.ScriptEntity;
import com.cy.browser.utils.ConfigBean;
import com.cy.browser.utils.PendingItem;
import com.tormetra.publiccode.entity.UrlEntity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the tables of DatabaseHelper: start-page sites, bookmarks and history (type 1 =
 * history), the home position blocks, scripts, the modify queue, pending items and name
 * suggestions.
 */
public class PageDao {
    /**
     * The caller's open database; it is never closed here.
     */
    private final SQLiteDatabase db;

    public PageDao(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    // ---- start-page sites, in grid order ----

    public ArrayList<ContentEntity> getAll() {
        ArrayList<ContentEntity> list = new ArrayList<>();
        // When two rows share an idx, the earlier insertion (_id) comes first.
        Cursor c = db.query("sites", null, null, null, null, null, "idx, _id");
        while (c.moveToNext()) {
            ContentEntity e = new ContentEntity();
            e.setTitle(c.getString(c.getColumnIndex("title")));
            e.setUrl(c.getString(c.getColumnIndex("url")));
            e.setKey(c.getString(c.getColumnIndex("sitekey")));
            e.setImage(c.getString(c.getColumnIndex("image")));
            e.setType(c.getInt(c.getColumnIndex("type")));
            e.setSiteId(c.getInt(c.getColumnIndex("siteid")));
            list.add(e);
        }
        c.close();
        return list;
    }

    /**
     * Stores the list in its order: each site's place is its position in the list.
     */
    public void insertAll(List<ContentEntity> sites) {
        // If an insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row of this call.
        db.beginTransaction();
        try {
            for (int i = 0; i < sites.size(); i++) {
                ContentEntity e = sites.get(i);
                // idx is the list position i; for example, the third site gets idx 2.
                insertSite(e.getTitle(), e.getUrl(), e.getKey(), e.getImage(), e.getSiteId(), i, e.getType());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        db.delete("sites", null, null);
    }

    public void replaceAll(ArrayList<ContentEntity> sites) {
        // Every site is deleted first; the inserts that follow run in insertAll's own transaction.
        deleteAll();
        insertAll(sites);
    }

    /**
     * Appends a server site after the existing ones.
     */
    public void insertSite(String title, String url, String key, String image, int siteId) {
        // The next idx is the current row count. With 5 rows, the new site gets idx 5 and type 0
        // and is listed last by getAll.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sites", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        insertSite(title, url, key, image, siteId, count, 0);
    }

    private void insertSite(String title, String url, String key, String image, int siteId, int index, int type) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("url", url);
        v.put("sitekey", key);
        v.put("image", image);
        v.put("siteid", siteId);
        v.put("idx", index);
        v.put("type", type);
        db.insert("sites", null, v);
    }

    // ---- bookmarks and history ----

    /**
     * Records a visit. Unless keepOld, an earlier row of the same type for the URL is replaced.
     */
    public void addHistory(UrlEntity entity, boolean keepOld) {
        // The delete matches both url and type, so a row of another type for the same URL is kept.
        if (!keepOld) {
            db.delete("urls", "url=? AND type=?", new String[]{entity.getUrl(), String.valueOf(entity.getType())});
        }
        // The row keeps the entity's own timestamp, so it is listed first in getBookmarks only if
        // that stamp is the latest.
        insertUrl(entity);
    }

    /**
     * Deletes the bookmark/history rows of one type (1 = history).
     */
    public void delete(int type) {
        db.delete("urls", "type=?", new String[]{String.valueOf(type)});
    }

    /**
     * Every bookmark and history row, newest first.
     */
    public ArrayList<UrlEntity> getBookmarks() {
        ArrayList<UrlEntity> list = new ArrayList<>();
        // There is no type filter: history (type 1) and bookmarks come back mixed, and callers
        // must tell them apart by getType.
        Cursor c = db.query("urls", null, null, null, null, null, "timestamp DESC");
        while (c.moveToNext()) {
            UrlEntity e = new UrlEntity();
            e.setTitle(c.getString(c.getColumnIndex("title")));
            e.setUrl(c.getString(c.getColumnIndex("url")));
            e.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
            e.setType(c.getInt(c.getColumnIndex("type")));
            e.setWeight(c.getInt(c.getColumnIndex("weight")));
            e.setOrderby(c.getLong(c.getColumnIndex("orderby")));
            list.add(e);
        }
        c.close();
        return list;
    }

    public void insertBookmarks(ArrayList<UrlEntity> urls) {
        // Each row is a separate insert, with no transaction and no duplicate check; existing rows
        // stay.
        for (UrlEntity e : urls) {
            insertUrl(e);
        }
    }

    private void insertUrl(UrlEntity e) {
        ContentValues v = new ContentValues();
        v.put("title", e.getTitle());
        v.put("url", e.getUrl());
        v.put("timestamp", e.getTimestamp());
        v.put("type", e.getType());
        v.put("weight", e.getWeight());
        v.put("orderby", e.getOrderby());
        db.insert("urls", null, v);
    }

    // ---- home position blocks (1, 4, 5, 6) from the server config ----

    /**
     * Starts a fresh block for the position: its old rows are removed.
     */
    public void setPosition(int position) {
        // Call this before savePositionData for the same position; otherwise the new rows are
        // added to the old ones.
        db.delete("positions", "position=?", new String[]{String.valueOf(position)});
    }

    public void savePositionData(JSONArray title, JSONArray url, JSONArray img, int position, JSONArray siteid) {
        // Rows follow title's length. img and siteid may be null, and then "" and 0 are stored. A
        // missing entry gives "" through optString or 0 through optInt.
        for (int i = 0; i < title.length(); i++) {
            ContentValues v = new ContentValues();
            v.put("title", title.optString(i));
            v.put("url", url.optString(i));
            v.put("img", img != null ? img.optString(i) : "");
            v.put("position", position);
            v.put("siteid", siteid != null ? siteid.optInt(i) : 0);
            db.insert("positions", null, v);
        }
    }

    /**
     * The sites of one position block, as HomeFragment builds them: the name from column title,
     * the url from url, the image from img.
     */
    public List<ConfigBean> getSitesByType(String type) {
        List<ConfigBean> list = new ArrayList<>();
        // type is the position number as text, for example "4"; rows come back in insertion order.
        Cursor c = db.query("positions", null, "position=?", new String[]{type}, null, null, "_id");
        while (c.moveToNext()) {
            ConfigBean bean = new ConfigBean();
            bean.setName(c.getString(c.getColumnIndex("title")));
            bean.setUrl(c.getString(c.getColumnIndex("url")));
            bean.setImage(c.getString(c.getColumnIndex("img")));
            bean.setSiteId(c.getInt(c.getColumnIndex("siteid")));
            bean.setPosition(c.getInt(c.getColumnIndex("position")));
            list.add(bean);
        }
        c.close();
        return list;
    }

    // ---- scripts ----

    public List<ScriptEntity> getScripts() {
        List<ScriptEntity> list = new ArrayList<>();
        // id is the row _id, which updateStatus needs to find the script again.
        Cursor c = db.query("scripts", null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            ScriptEntity e = new ScriptEntity();
            e.setId(c.getInt(c.getColumnIndex("_id")));
            e.setTitle(c.getString(c.getColumnIndex("title")));
            e.setDomain(c.getString(c.getColumnIndex("domain")));
            e.setJshtml(c.getString(c.getColumnIndex("jshtml")));
            e.setSwitchtype(c.getInt(c.getColumnIndex("switchtype")));
            list.add(e);
        }
        c.close();
        return list;
    }

    public void insertScripts(List<ScriptEntity> scripts) {
        // Appends with no duplicate check, so inserting the same list twice stores every script
        // twice under new _ids.
        for (ScriptEntity e : scripts) {
            ContentValues v = new ContentValues();
            v.put("title", e.getTitle());
            v.put("domain", e.getDomain());
            v.put("jshtml", e.getJshtml());
            v.put("switchtype", e.getSwitchtype());
            db.insert("scripts", null, v);
        }
    }

    /**
     * Switches a script on (1) or off (2).
     */
    public void updateStatus(int status, int id) {
        ContentValues v = new ContentValues();
        v.put("switchtype", status);
        // Matches by _id as returned by getScripts; an unknown id changes no row.
        db.update("scripts", v, "_id=?", new String[]{String.valueOf(id)});
    }

    // ---- modify queue and pending items ----

    public ArrayList<ModifyQueueArrEntity> getModifyQueue() {
        ArrayList<ModifyQueueArrEntity> list = new ArrayList<>();
        Cursor c = db.query("modify_queue", null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            ModifyQueueArrEntity e = new ModifyQueueArrEntity();
            e.setTitle(c.getString(c.getColumnIndex("title")));
            e.setUrl(c.getString(c.getColumnIndex("url")));
            e.setType(c.getInt(c.getColumnIndex("type")));
            list.add(e);
        }
        c.close();
        return list;
    }

    public void insertModifyQueue(ArrayList<ModifyQueueArrEntity> queue) {
        // Appends without clearing; getModifyQueue returns the rows in this insertion order.
        for (ModifyQueueArrEntity e : queue) {
            ContentValues v = new ContentValues();
            v.put("title", e.getTitle());
            v.put("url", e.getUrl());
            v.put("type", e.getType());
            db.insert("modify_queue", null, v);
        }
    }

    public List<PendingItem> getPendingItems() {
        List<PendingItem> list = new ArrayList<>();
        Cursor c = db.query("pending_items", null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            PendingItem e = new PendingItem();
            e.setTitle(c.getString(c.getColumnIndex("title")));
            e.setUrl(c.getString(c.getColumnIndex("url")));
            e.setType(c.getInt(c.getColumnIndex("type")));
            list.add(e);
        }
        c.close();
        return list;
    }

    public void insertPendingItems(List<PendingItem> items) {
        // Appends without clearing; getPendingItems returns the rows in insertion order.
        for (PendingItem e : items) {
            ContentValues v = new ContentValues();
            v.put("title", e.getTitle());
            v.put("url", e.getUrl());
            v.put("type", e.getType());
            db.insert("pending_items", null, v);
        }
    }

    // ---- name suggestions (server list, type 40) ----

    public void clearNameSuggestions() {
        // Call this before insertNameSuggestions to replace the list instead of adding to it.
        db.delete("name_sug", null, null);
    }

    public void insertNameSuggestions(JSONArray titles, JSONArray urls) {
        // titles and urls are paired by index up to titles' length; a url missing at that index
        // stores "".
        for (int i = 0; i < titles.length(); i++) {
            ContentValues v = new ContentValues();
            v.put("title", titles.optString(i));
            v.put("url", urls.optString(i));
            db.insert("name_sug", null, v);
        }
    }
}
