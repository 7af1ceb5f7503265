/*
 * Shows one page of a ContentEntity list in a grid. Page curIndex covers list indices from
 * curIndex*pageSize up to the next page's start, and getCount, getItem, getItemId and getView all
 * apply that same offset. Each cell gets a title and a thumbnail. The thumbnail first tries a
 * bundled drawable named "r" plus a name taken from the image path, and only falls back to
 * ImageLoader when that yields no bitmap. Dimming and text colour follow
 * BrowserApplication.nightMode at bind time.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.entity.ContentEntity;
import com.cy.browser.utils.ImageLoader;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ContentEntity> mDatas;
    /**
     * Zero-based page index. pageSize is the number of items shown on each page; together they fix
     * this adapter's slice of mDatas.
     */
    private int curIndex;
    private int pageSize;

    public GridViewAdapter(Context context, List<ContentEntity> mDatas, int curIndex, int pageSize) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mDatas = mDatas;
        this.curIndex = curIndex;
        this.pageSize = pageSize;
    }

    /*
    * 通过给定的路径解析图片的方法
    * */
    private Bitmap decodeBitmapFromPath(String path) {

        // Decodes in two passes: a bounds-only pass with inJustDecodeBounds set, then a full
        // decode in RGB_565, which stores two bytes per pixel. No inSampleSize is set, so the
        // image keeps its full resolution.
        BitmapFactory.Options options = new BitmapFactory.Options();

        //第一次白真正解析图片是设置options.inJustDecodeBounds = true;

        options.inJustDecodeBounds = true;

        Bitmap bm = BitmapFactory.decodeFile(path, options);

        //设置为false后就可以获得bitmap

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bm = BitmapFactory.decodeFile(path, options);

        return bm;
    }

    private Bitmap decodeBitmapFromResource(String name) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        //第一次白真正解析图片是设置options.inJustDecodeBounds = true;

        options.inJustDecodeBounds = true;

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), getDrawableId(name));

        //设置为false后就可以获得bitmap

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The RGB_565 decode is the one returned. getView treats a null result as "no bundled
        // drawable" and switches to a network load.
        bm = BitmapFactory.decodeResource(context.getResources(), getDrawableId(name), options);

        return bm;
    }

    /**
     * getIdentifier returns 0 when the app package has no drawable with this name.
     */
    private int getDrawableId(String name) {
        // name 资源图片的名称（不带扩展名）
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    /**
     * Example with 15 items and pageSize 10: page 0 tests 15 <= 10, which is false, so it shows
     * 10; page 1 tests 15 <= 20, which is true, so it shows 15 - 10 = 5.
     */
    @Override
    public int getCount() {
        // curIndex 第一页、第二页...
        // 当只有15个数据的时候，第一页就应该展示15条数据
        return mDatas.size() <= (curIndex + 1) * pageSize ? mDatas.size()
                - curIndex * pageSize : pageSize;
    }

    @Override
    public Object getItem(int position) {
        // 不能简单的返回position
        return mDatas.get(position + curIndex * pageSize);
    }

    /**
     * Returns the absolute list index, so ids stay unique across pages.
     */
    @Override
    public long getItemId(int position) {
        // 分页
        return position + curIndex * pageSize;
    }

    class GridHolder {
        public String imagePath;
        ImageView thumbnail;
        TextView titleText;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridHolder holder = null;

        if (convertView == null) {
            // 通过LayoutInflater将xml文件解析成view
            convertView = inflater.inflate(R.layout.item_layout, parent, false);
            holder = new GridHolder();
            holder.titleText = convertView.findViewById(R.id.top_site_title);
            holder.thumbnail = convertView.findViewById(R.id.top_site_thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        if (BrowserApplication.nightMode) {
            holder.thumbnail.setAlpha(0.6f);
            holder.titleText.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.thumbnail.setAlpha(1.0f);
            holder.titleText.setTextColor(Color.parseColor("#454545"));
        }
// 加载图片，需设置默认图等
        int pos = position + curIndex * pageSize;
        holder.titleText.setText(mDatas.get(pos).getTitle());
        String path = mDatas.get(pos).getImage();
        if (path != null && !path.equals("")) {
            // 网络地址取文件名（去掉扩展名）作为本地资源名
            String name;
            try {
                if (path.startsWith("http")) {
                    // Takes the text after the last slash and drops the final four characters,
                    // assuming a dot plus a three-letter extension, so ".../news.png" becomes
                    // "news". If the last slash falls inside those four characters, substring
                    // throws and the catch keeps the whole path.
                    name = path.substring(path.lastIndexOf("/")+1, path.length() - 4);
                } else {
                    name = path;
                }
            } catch (Exception e) {
                e.printStackTrace();
                name = path;
            }
            // The "r" prefix is added to the derived name, so "news" looks up the drawable
            // "rnews".
            Bitmap bitmap = decodeBitmapFromResource("r" + name);
            if (bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap);
            } else {
                ImageLoader.loadUrl(context, path, holder.thumbnail);
            }
        } else {
            // A null or empty image path gets the placeholder instead of keeping a recycled cell's
            // old thumbnail.
            ImageLoader.loadPlaceholder(context, "", holder.thumbnail);
        }

        // Stores the raw image path on the holder, which travels with the view through its tag.
        holder.imagePath = mDatas.get(pos).getImage();
        return convertView;
    }
}
