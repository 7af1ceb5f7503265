/*
 * Backs a FragmentPagerAdapter with three fixed pages whose titles come from three string
 * resources. The constructor builds all three tab fragments up front. Each gets an argument bundle
 * with an int "type" and the shared "isadd" flag. getItem hands back those same instances rather
 * than making new ones. reloadAll, setListener and scrollToTop send one call to all three
 * fragments, so they reach every page whether or not it is showing.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cy.browser.R;
import com.cy.browser.home.FirstTabFragment;
import com.cy.browser.home.SecondTabFragment;
import com.cy.browser.home.ThirdTabFragment;

// 三个分页的适配器

public class MainPagerAdapter extends FragmentPagerAdapter {

    // 分页标题
    private String[] titles;

    // 三个Fragment实例
    private ThirdTabFragment thirdFragment;
    private SecondTabFragment secondFragment;
    private FirstTabFragment firstFragment;

    public MainPagerAdapter(FragmentManager fm, Context context, boolean isAdd) {
        super(fm);

        // The title array fixes the page count at three. getCount returns its length and
        // getPageTitle indexes it directly, so a position outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException there.
        titles = new String[]{
                context.getString(R.string.local_music),
                context.getString(R.string.sdcard_music),
                context.getString(R.string.string_network_music),
        };

        thirdFragment = ThirdTabFragment.newInstance(2);
        Bundle thirdArgs = new Bundle();
        thirdArgs.putInt("type", 1);
        thirdArgs.putBoolean("isadd", isAdd);
        thirdFragment.setArguments(thirdArgs);

        secondFragment = SecondTabFragment.newInstance(1);
        Bundle secondArgs = new Bundle();
        secondArgs.putInt("type", 3);
        secondArgs.putBoolean("isadd", isAdd);
        secondFragment.setArguments(secondArgs);

        firstFragment = FirstTabFragment.newInstance(0);
        Bundle firstArgs = new Bundle();
        firstArgs.putInt("type", 0);
        firstArgs.putBoolean("isadd", isAdd);
        firstFragment.setArguments(firstArgs);
    }

    // 分页数量与标题数量一致
    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 map to the first and second fragments. Every other position, including
        // 2, returns the third.
        if (position == 0)
            return firstFragment;
        else if (position == 1)
            return secondFragment;
        return thirdFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void reloadAll() {
        thirdFragment.reload();
        firstFragment.reload();
        secondFragment.reload();
    }

    public void setListener(ItemListAdapter.OnItemListener listener) {
        thirdFragment.setListener(listener);
        firstFragment.setListener(listener);
        secondFragment.setListener(listener);
    }

    public void scrollToTop() {
        thirdFragment.scrollTo(0, 0.0F, 0.0F);
        firstFragment.scrollTo(0, 0.0F, 0.0F);
        secondFragment.scrollTo(0, 0.0F, 0.0F);
    }
}
