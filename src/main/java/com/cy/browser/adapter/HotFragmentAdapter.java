/*
 * Lists ConfigBean entries as cards that show a title and a cover image, with a divider hidden on
 * the first card of each group of three. The backing list can be swapped through setData, and a
 * null list counts as empty. The cover first tries a bundled drawable named "r" plus a name taken
 * from the image path, and falls back to ImageLoader when none decodes. Title colour follows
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.utils.ConfigBean;
import com.cy.browser.utils.ImageLoader;

import java.util.List;

/**
 * Card list over ConfigBean. getName is the card title and getImage holds the cover path or
 * URL.
 */
public class HotFragmentAdapter extends BaseAdapter {
    /**
     * May be null, either from the constructor or from setData; getCount and getItem check for
     * that case.
     */
    private List<ConfigBean> dataList;
    private Context context;

    public HotFragmentAdapter(Context context, List<ConfigBean> data) {
        this.context = context;
        this.dataList = data;
    }

    /*
    * 通过给定的路径解析图片的方法
    * */
    private Bitmap decodeBitmapFromPath(String path) {
        // Two-pass decode: bounds only first, then a full-size RGB_565 decode. No sample size is
        // applied.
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
        // Returns null when no bitmap comes back for the id, which getView takes as "not bundled".
        bm = BitmapFactory.decodeResource(context.getResources(), getDrawableId(name), options);
        return bm;
    }

    /**
     * Yields 0 when the package has no drawable with this name.
     */
    private int getDrawableId(String name) {
        // name 资源图片的名称（不带扩展名）
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public ConfigBean getItem(int position) {
        if (dataList != null) {
            return dataList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HotFragmentHolder {
        RelativeLayout itemLayout;
        ImageView coverImage;
        TextView titleText;
        TextView divider;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotFragmentHolder holder = null;
        if (convertView == null) {
            // 通过LayoutInflater将xml文件解析成view
            convertView = LayoutInflater.from(context).inflate(R.layout.hot_card_item, null);
            holder = new HotFragmentHolder();
            // 获取item项中的控件
            holder.itemLayout = convertView.findViewById(R.id.hot_card_item);
            holder.coverImage = convertView.findViewById(R.id.card_cover_img);
            holder.titleText = convertView.findViewById(R.id.card_title);
            holder.divider = convertView.findViewById(R.id.card_divider);
            convertView.setTag(holder);
        } else {
            holder = (HotFragmentHolder) convertView.getTag();
        }

        // Non-null here because positions only run below getCount, which is 0 for a null list.
        ConfigBean data = getItem(position);
        holder.titleText.setText(data.getName());
        if (BrowserApplication.nightMode) {
            holder.titleText.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.titleText.setTextColor(Color.parseColor("#333333"));
        }
// 加载图片，需设置默认图等
        final String path = data.getImage();

        if (path != null && !path.equals("")) {

            String name = path;
            // URL paths are reduced to the file name minus four trailing characters, so
            // ".../hot.jpg" becomes "hot" and the lookup is "rhot". Non-URL paths are used whole
            // as the name.
            if (name.startsWith("http")) {
                name = name.substring(path.lastIndexOf("/")+1, path.length() - 4);
            }
            Bitmap bitmap = decodeBitmapFromResource("r" + name);
            if (bitmap != null) {
                holder.coverImage.setImageBitmap(bitmap);
            } else {
                ImageLoader.loadUrl(context, path, holder.coverImage);
            }
        } else {
            // Empty or null path shows the placeholder, clearing any cover left by a recycled
            // view.
            ImageLoader.loadPlaceholder(context, "", holder.coverImage);
        }


        // True for positions 0, 3, 6 and so on, so the divider is hidden on the first card of
        // every three.
        if ((position + 1) % 3 == 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Only replaces the list reference. The caller must then call notifyDataSetChanged for the
     * view to redraw.
     */
    public void setData(List<ConfigBean> data) {
        this.dataList = data;
    }
}
