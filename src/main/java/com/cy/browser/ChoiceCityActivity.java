/*
 * Shows the hot cities from the hot_cities string array in a grid and returns the tapped one to
 * the caller. The adapter is built on the same array, so a grid position indexes the array
 * directly.
 */
package com.cy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cy.browser.adapter.HotCityAdapter;

/**
 * City choice for the start page's weather. A tapped city goes back as RESULT_OK with "city" and
 * an empty "district"; back returns nothing.
 */
public class ChoiceCityActivity extends RootActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] cities = getResources().getStringArray(R.array.hot_cities);
        GridView cityGrid = findViewById(R.id.grid_hot_city);
        cityGrid.setAdapter(new HotCityAdapter(this, cities));
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("city", cities[position]);
                // District is sent as an empty string, so a caller reading both extras gets no
                // null for it.
                intent.putExtra("district", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The title bar's back button finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        initTitleBar(getString(R.string.choice_city_title));
    }
}
