/*
 * Gathers a bookmark's title and URL, prefilled from the launch intent, and on save writes it
 * through PageDao.insertBookmarks, then closes the screen. The folder name from the intent is only
 * shown here. The saved entity gets the URL, a title, the current time and the intent's type.
 */
package com.cy.browser;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;

/**
 * Adds a bookmark: title and URL (extras "title", "url", editable) of type "collecttype" into the
 * folder "createfoldername" (id "parentfileid").
 */
public class AddFavoriteActivity extends RootActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_favorite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("添加收藏");
        EditText title = findViewById(R.id.favorite_title);
        EditText url = findViewById(R.id.favorite_url);
        title.setText(getIntent().getStringExtra("title"));
        url.setText(getIntent().getStringExtra("url"));
        ((TextView) findViewById(R.id.favorite_folder)).setText(getIntent().getStringExtra("createfoldername"));
        findViewById(R.id.favorite_save).setOnClickListener(v -> {
            String urlText = url.getText().toString().trim();
            // An empty or whitespace-only URL is refused before the database is touched, so
            // nothing is written and the screen stays open.
            if (TextUtils.isEmpty(urlText)) {
                Toast.makeText(this, "网址不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
            // A null database from the helper is reported as full storage; the bookmark is dropped
            // and the screen stays open for another try.
            if (db == null) {
                Toast.makeText(this, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
                return;
            }
            UrlEntity entity = new UrlEntity();
            entity.setUrl(urlText);
            String titleText = title.getText().toString().trim();
            // A blank title falls back to the URL, e.g. title "  " with URL "a.com" is saved with
            // title "a.com".
            entity.setTitle(TextUtils.isEmpty(titleText) ? urlText : titleText);
            entity.setTimestamp(System.currentTimeMillis());
            // The type is 2 when the launcher gave no "collecttype" extra.
            entity.setType(getIntent().getIntExtra("collecttype", 2));
            // insertBookmarks takes a list, so the single entity is wrapped in one.
            ArrayList<UrlEntity> list = new ArrayList<>();
            list.add(entity);
            new PageDao(db, this).insertBookmarks(list);
            Toast.makeText(this, "已添加到收藏", Toast.LENGTH_SHORT).show();
            finish();
        });
    }
}
