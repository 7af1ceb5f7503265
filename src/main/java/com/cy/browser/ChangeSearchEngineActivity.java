/*
 * Lets the user choose between two search engines and shows which one is current, using the
 * ConfigPrefs singleton from the settings package. onCreate binds the views, then marks the
 * current choice from the saved default search URL: any URL containing "baidu.com" selects the
 * first card, and anything else selects the second. Tapping a card saves that engine's URL as the
 * default, records that the engine was changed, and updates the check marks and label colors at
 * once. The back area finishes the activity.
 */
package com.cy.browser;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.settings.ConfigPrefs;
import com.tormetra.publiccode.util.ActivityStateUtil;

import com.cy.browser.R;

public class ChangeSearchEngineActivity extends RootActivity implements View.OnClickListener{

    /**
     * Bound in initViews; refreshSelection and onClick recolor these fields, so initViews must run
     * first.
     */
    private TextView baiduLabel, otherEngineLabel;
    private ImageView baiduCheck;
    private ImageView otherEngineCheck;



    @Override
    public int getLayoutId(){
        return R.layout.activity_change_search_engine;
    }

    /**
     * Wires both cards and the back area to onClick, replaces the second label's text when
     * isSecondEngineBing is true, and sets a fixed title.
     */
    private void initViews(){
        RelativeLayout backButton = findViewById(R.id.backLay);
        RelativeLayout baiduCard = findViewById(R.id.baiduCard);
        RelativeLayout otherEngineCard = findViewById(R.id.otherEngineCard);
        baiduCheck = findViewById(R.id.baiduCheck);
        otherEngineCheck = findViewById(R.id.otherEngineCheck);
        baiduCard.setOnClickListener(this);
        otherEngineCard.setOnClickListener(this);
        backButton.setOnClickListener(this);
        baiduLabel = findViewById(R.id.baiduLabel);
        otherEngineLabel = findViewById(R.id.otherEngineLabel);
        TextView tvTitle = findViewById(R.id.title_title_tv);
        if(ActivityStateUtil.isSecondEngineBing(this)) {
        	otherEngineLabel.setText("必应");
        }
        tvTitle.setText("搜索引擎");
    }

    private void refreshSelection(){
        String homePage = ConfigPrefs.getInstance().getDefaultSearchUrl(this);
        // Matching is by substring, so any saved URL containing "baidu.com" counts as the first
        // engine, and an empty URL selects the second.
        if (homePage.contains("baidu.com")){
            baiduCheck.setVisibility(View.VISIBLE);
            otherEngineCheck.setVisibility(View.GONE);
            baiduLabel.setTextColor(getResources().getColor(R.color.engine_label_selected));
        	// In night mode the unselected label uses tv_night instead of engine_label_unselected;
        	// the selected label uses engine_label_selected in both modes.
        	if(BrowserApplication.nightMode) {
                otherEngineLabel.setTextColor(getResources().getColor(R.color.tv_night));
            }else {
                otherEngineLabel.setTextColor(getResources().getColor(R.color.engine_label_unselected));
            }
        }else{
            baiduCheck.setVisibility(View.GONE);
            otherEngineCheck.setVisibility(View.VISIBLE);
            otherEngineLabel.setTextColor(getResources().getColor(R.color.engine_label_selected));
			if(BrowserApplication.nightMode) {
                baiduLabel.setTextColor(getResources().getColor(R.color.tv_night));
            }else {
                baiduLabel.setTextColor(getResources().getColor(R.color.engine_label_unselected));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each card case updates the views itself instead of calling refreshSelection, so the two
        // must be kept in step.
        switch (v.getId()){
            case R.id.baiduCard:
                ConfigPrefs.getInstance().setDefaultSearchUrl(this, ConfigPrefs.getInstance().getBaiduSearchUrl(this));
                // The changed flag is set on any pick, including re-selecting the current engine.
                ConfigPrefs.getInstance().setHasChangeSearchEngine(this, true);
                baiduCheck.setVisibility(View.VISIBLE);
                otherEngineCheck.setVisibility(View.GONE);
                baiduLabel.setTextColor(getResources().getColor(R.color.engine_label_selected));
        		if(BrowserApplication.nightMode) {
                    otherEngineLabel.setTextColor(getResources().getColor(R.color.tv_night));
                }else {
                    otherEngineLabel.setTextColor(getResources().getColor(R.color.engine_label_unselected));
                }
                break;
            case R.id.otherEngineCard:
                // The second card stores the getSougouSearchUrl value whichever label initViews
                // showed.
                ConfigPrefs.getInstance().setDefaultSearchUrl(this, ConfigPrefs.getInstance().getSougouSearchUrl(this));
                ConfigPrefs.getInstance().setHasChangeSearchEngine(this, true);
                baiduCheck.setVisibility(View.GONE);
                otherEngineCheck.setVisibility(View.VISIBLE);
                otherEngineLabel.setTextColor(getResources().getColor(R.color.engine_label_selected));
                if(BrowserApplication.nightMode) {
                    baiduLabel.setTextColor(getResources().getColor(R.color.tv_night));
                }else {
                    baiduLabel.setTextColor(getResources().getColor(R.color.engine_label_unselected));
                }
                break;
            case R.id.backLay:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // initViews has to come before refreshSelection, which uses the check and label fields
        // that initViews sets.
        initViews();
        refreshSelection();
    }


}
