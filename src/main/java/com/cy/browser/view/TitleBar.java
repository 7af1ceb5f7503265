/*
 * Runs the browser's top bar, which switches among a home search box, a page address bar with
 * reload and stop buttons, a slide-in search bar and a full-width input bar. setState picks which
 * of these is visible and sets BrowserApplication.fullScreen, and currentState lets a repeated
 * request for the same state return early. Typed or pasted text ends in loadUrl on the
 * controller's current tab, either directly after a scheme is added or through the default search
 * URL. One ClickHandler, one KeyHandler and one FocusHandler instance are shared by the views and
 * branch on view id. The camera-permission flow, through EasyPermissions or a dialog that opens
 * settings, leads to the QR capture activity.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.ZxingCaptureActivity;
import com.cy.browser.core.controller.BrowserHost;
import com.cy.browser.core.controller.BrowserMainController;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.entity.TitleEnum;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.utils.LogUtils;
import com.cy.browser.utils.SearchBarAnimator;
import com.cy.browser.view.dialog.CameraPermissionDialog;
import com.cy.browser.view.dialog.PermissionDialog;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeConfig;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.PermissionConstants;

import java.util.ArrayList;
import java.util.List;

import com.cy.browser.R;

import pub.devrel.easypermissions.EasyPermissions;

public class TitleBar extends RelativeLayout implements EasyPermissions.PermissionCallbacks {

    /**
     * Cast to Activity or BrowserActivity in the permission, settings and scanner paths, so those
     * paths need an activity context.
     */
    private Context context;
    private PageProgressView progressView;
    private FrameLayout rootLayout;
    /**
     * These three listeners are created in initViews before any init method attaches them to
     * views.
     */
    private ClickHandler clickListener;
    private FocusHandler focusListener;
    private KeyHandler keyListener;

    // 顶部index页的按钮
    private TitleEnum currentState;
    private View indexView;
    private EditText indexSearchBox;
    private ImageView qrIcon;
    private ImageView menuIcon;
    private View websiteView;

    // 浏览器内网页顶部
    private RelativeLayout urlLayout;
    public EditText urlEdit;
    public Button openSearchButton;
    private ImageView reloadIcon;
    private ImageView stopIcon;

    // 搜索框
    private View searchBarView;
    private EditText searchEdit;
    private Button goButton;
    private Button actionButton;
    private RelativeLayout searchLayout;
    /**
     * Set to true by showSearchBar. It is set to false only when hideSearchBar actually starts
     * hiding the bar, so a skipped hide leaves it true.
     */
    private boolean searchShown;

    // 输入框
    private View inputBarView;
    public EditText inputEdit;
    private RelativeLayout inputLayout;
    private ImageView clearIcon;
    private ImageView actionIcon;

    // 扫码
    private View qrView;

    private Button cancelButton;
    /**
     * Holds indexSearchBox and inputEdit in that order. applyTheme restyles these two in a loop,
     * while urlEdit and searchEdit are styled separately.
     */
    private List<EditText> editTexts = new ArrayList<>();
    private List<Button> buttons = new ArrayList<>();
    private BrowserHost tabController;
    /**
     * Cast to PhoneBrowserUi for the search-screen and history calls, so those calls need the
     * controller to be of that type.
     */
    private BrowserMainController browserInterface;
    /**
     * Assigned only in setupPasteMenu, which runs on API 23 and later.
     */
    private ClipboardManager clipboardManager;
    /**
     * Created on the first call to showCameraRationale and reused after that, so its listener is
     * built only once.
     */
    private CameraPermissionDialog cameraPermissionDialog;
    /**
     * Set when Enter loads a URL from inputEdit. The next click on inputEdit is then ignored once,
     * and the flag is cleared.
     */
    private boolean suppressInputClick = false;

    /**
     * 用默认搜索引擎搜索
     */
    private void loadSearchQuery(String query) {
        // The query is URL-encoded and appended to the default search URL. The combined URL is
        // written into urlEdit first, and the load then reads it back from urlEdit.
        urlEdit.setText(com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context) + Uri.encode(query));
        // loadUrl applies its own blank-input and missing-scheme checks to the combined string
        // before the tab loads it.
        loadUrl(urlEdit.getText().toString());
    }

    /**
     * 网址栏初始化
     */
    private void initUrlBar() {
        urlLayout = findViewById(R.id.myUrlLayout);
        websiteView = findViewById(R.id.website_view);
        urlEdit = findViewById(R.id.my_url);
        // urlEdit gets only the focus listener here. Gaining focus is what moves the bar into
        // INPUTURL.
        urlEdit.setOnFocusChangeListener(focusListener);
        reloadIcon = findViewById(R.id.myReload);
        stopIcon = findViewById(R.id.myStopload);
        menuIcon = findViewById(R.id.menu);
        reloadIcon.setOnClickListener(clickListener);
        openSearchButton = findViewById(R.id.myOpenSearch);
        openSearchButton.setOnClickListener(clickListener);
        stopIcon.setOnClickListener(clickListener);
    }

    /**
     * 网页顶部栏显示状态
     *
     */
    private boolean isWebsiteBarVisible() {
        return websiteView != null && websiteView.getVisibility() == VISIBLE;
    }

    /**
     * 主页搜索框初始化
     */
    private void initIndexViews() {
        indexView = findViewById(R.id.Llayout1);
        indexSearchBox = findViewById(R.id.ib_index);
        qrIcon = findViewById(R.id.myQR);
        editTexts.add(indexSearchBox);
        indexSearchBox.clearFocus();
        // Tapping the home search box does not type into it. It switches to HOME, which shows the
        // empty input bar and opens the search screen.
        indexSearchBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserApplication.copyRowAllowed = true;
                browserInterface.onPageChange();
                switchState(TitleEnum.HOME);
            }
        });
        // Returning true consumes the long press, so no text-selection menu appears on the home
        // box.
        indexSearchBox.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        qrView = findViewById(R.id.qrView);
        // The click goes to ClickHandler's qrView case, which starts checkCameraPermission.
        qrView.setOnClickListener(clickListener);
    }

    /**
     * 检查相机权限
     */
    private void checkCameraPermission() {

        // Below API 23 permissions are granted at install time, so the scanner opens without any
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有相机权限
            if(DataMigrationUtils.hasPermissions(context, PermissionConstants.CAMERA)){
                openQrScanner();
            }else{
                // This flag is written true by onPermissionsDenied. Once it is set, the user is
                // sent to app settings instead of seeing a new request.
                boolean cameraPermissionState = ConfigPrefs.getCameraPermissionState(context);
                //之前拒绝过相机权限则引导去设置
                if(cameraPermissionState){
                    showCameraRationale();
                }else{
                    PermissionDialog permissionDialog = new PermissionDialog(context, new PermissionDialog.Callback() {

                        @Override
                        public void onConfirm() {
                            // Request code 5002 is passed to EasyPermissions. The outcome arrives
                            // in onPermissionsGranted or onPermissionsDenied once
                            // onRequestPermissionsResult below receives the result.
                            EasyPermissions.requestPermissions((BrowserActivity)context, "需要相机的权限", 5002, PermissionConstants.CAMERA);

                        }

                        @Override
                        public void onCancel() {
                          
                        }
                    }, R.style.dialog);
                    permissionDialog.setMessage("二维码扫描功能需要使用相机权限，是否去申请？\n\n");
                    permissionDialog.setNegativeText("暂不申请");
                    permissionDialog.setPositiveText("申请权限");
                    permissionDialog.show();
                }

            }
        } else {
            openQrScanner();
        }

    }
    /**
     * 搜索栏初始化
     */
    private void initSearchBar() {
        searchBarView = findViewById(R.id.searchbar_view);
        searchEdit = findViewById(R.id.search_edit_id);
        goButton = findViewById(R.id.button_go);
        cancelButton = findViewById(R.id.actionButton_search);
        searchLayout = findViewById(R.id.searchLayout);
        goButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        searchEdit.setOnKeyListener(keyListener);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the go button and hides cancel, and empty text does the
                // reverse. For example, typing "a" shows go, and deleting it back to "" shows
                // cancel again.
                String text = s.toString();
                LogUtils.debug("Test", "searchEdit==" + text);
                if (text.length() > 0 ) {
                    cancelButton.setVisibility(GONE);
                    goButton.setVisibility(VISIBLE);
                } else {
                    cancelButton.setVisibility(VISIBLE);
                    goButton.setVisibility(GONE);
                }
            }
        });

    }

    /**
     * 展示去设置开启相机权限的弹窗
     *
     */
    private void showCameraRationale() {
        // Any exception while building or showing the dialog is printed and ignored, so the user
        // sees nothing in that case.
        try {
            if (cameraPermissionDialog == null) {
                cameraPermissionDialog = new CameraPermissionDialog(context, new CameraPermissionDialog.Listener() {

                    @Override
                    public void onPositiveClick() {
                        // Opens the app's settings screen with the same request code 5002 that the
                        // permission request uses.
                        DataMigrationUtils.openAppSettingsForResult((Activity) context, 5002);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }, 3);
            }
            cameraPermissionDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown before setCancelable and setMessage are called, so the message
            // is set on a dialog that is already showing.
            cameraPermissionDialog.show();
            cameraPermissionDialog.setCancelable(false);
            cameraPermissionDialog.setMessage(ActivityStateUtil.getAppName(context)
                    + "需要相机权限为您提供服务，是否去设置？");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输入栏URL
     */
    private void loadInputUrl() {
        navigateTo(inputEdit.getText().toString());
    }

    /**
     * 搜索栏进行搜索
     */
    private void performSearch() {
        try {
            String query = searchEdit.getText().toString();
            // An empty query loads nothing and only hides the keyboard. In both cases the search
            // bar is hidden afterwards.
            if (!TextUtils.isEmpty(query)) {
                loadSearchQuery(query);
            } else {
                browserInterface.hideKeyboardFrom(null);
            }
            hideSearchBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        clickListener = new ClickHandler();
        focusListener = new FocusHandler();
        keyListener = new KeyHandler();
        // The init order matters. applyThemeBackground touches views found by all four init
        // methods, such as menuIcon from initUrlBar and actionIcon from initInputBar, so it must
        // run after them.
        initIndexViews();
        initInputBar();
        initUrlBar();
        initSearchBar();

        applyThemeBackground();


        // setCustomInsertionActionModeCallback exists only from API 23, which is why the paste
        // menu is set up only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setupPasteMenu();
        }
    }

    /**
     * 初始化输入栏
     * */
    private void initInputBar() {
        inputBarView = findViewById(R.id.inputbar_view);
        inputEdit = findViewById(R.id.input_edit_id);
        // inputEdit is added to editTexts after indexSearchBox, because initIndexViews runs first.
        editTexts.add(inputEdit);
        inputLayout = findViewById(R.id.inputLayout);
        clearIcon = findViewById(R.id.myInputClear);
        actionIcon = findViewById(R.id.action);
        actionButton = findViewById(R.id.actionButton);
        inputLayout.setOnClickListener(clickListener);
        clearIcon.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        inputEdit.setOnClickListener(clickListener);
        inputEdit.setOnKeyListener(keyListener);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentTabUrl = browserInterface.getCurrentTab().getUrl();
                String text = s.toString();
                if (text.length() > 0 && !text.equals(currentTabUrl)) {

                    if (DataMigrationUtils.isValidUrlOrHost(text)) {
                        actionButton.setText(R.string.action_gourl);
                    } else {
                        actionButton.setText(R.string.action_search);
                    }
                    clearIcon.setVisibility(VISIBLE);
                } else {
                    actionButton.setText(R.string.action_cancel);
                    // 如果输入框为空,那么隐藏清空按钮
                    if (text.length() == 0) {
                        clearIcon.setVisibility(INVISIBLE);
                    }
                }
                // History suggestions are requested for every change that differs from the tab
                // URL, including empty text. They are skipped when the tab URL is null, and any
                // failure in the cast or the call is printed and ignored.
                if (currentTabUrl != null && !currentTabUrl.equals(text)) {
                    try {
                        ((PhoneBrowserUi)browserInterface).searchHistory(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    /**
     * 初始化总视图
     */
    private void setupLayout() {
        setPadding(0, 0, 0, 0);
        // 把布局文件转为view
        View.inflate(context, R.layout.view_title_bar, this);
        progressView = findViewById(R.id.progress);
        initViews();
        rootLayout = findViewById(R.id.rll);
        Resources resources = getResources();
        // The night-mode flag is read once here. Later theme changes repaint rootLayout through
        // applyTheme.
        if (BrowserApplication.nightMode) {
            rootLayout.setBackgroundColor(resources.getColor(R.color.black));
        } else {
            rootLayout.setBackgroundColor(
                    resources.getColor(R.color.top_bg_default));
        }
    }

    // 构造函数
    public TitleBar(Context context,
                    BrowserHost tabControl, BrowserMainController browserController,
                    FrameLayout content) {
        super(context, null);
        // context has to be assigned before setupLayout, because View.inflate and the init methods
        // read this field.
        this.context = context;
        this.tabController = tabControl;
        this.browserInterface = browserController;
        setupLayout();
    }

    // 在输入栏插入
    private void insertText(int cursorPos, Editable editable, String text) {
        // Example: in "abc" with "b" selected, inserting "x" gives "axc" and puts the cursor at 3.
        // With no selection and the cursor at 3, which is equal to the length, the text is
        // appended.
        int selStart = inputEdit.getSelectionStart();
        int selEnd = inputEdit.getSelectionEnd();
        // When there is a selection, it is replaced and the cursor moves to the end of the text.
        // Otherwise text is inserted at cursorPos. A cursor at the end, or -1, appends instead.
        if (selStart != selEnd) { // there is selected text
            editable.replace(selStart, selEnd, text, 0, text.length());
            Editable whole = inputEdit.getText();
            if (whole instanceof Spannable) {
                Selection.setSelection((Spannable) whole, whole.length());
            }
        } else if (cursorPos >= 0 && cursorPos < editable.length()) {
            editable.insert(cursorPos, text);
        } else {
            editable.append(text);
        }
    }

    // 显示搜索框
    private void showSearchBar() {
        // Marks the bar as shown right after the animation starts, not when it ends.
        SearchBarAnimator.show(context, searchBarView, true);
        searchShown = true;
    }

    /**
     * 主页布局显示状态
     *
     */
    private boolean isIndexVisible() {
        return indexView != null && indexView.getVisibility() == View.VISIBLE;
    }

    /**
     * 切换刷新/停止加载按钮
     */
    private void updateReloadStop(boolean isLoading) {
        if (isLoading) {
            stopIcon.setVisibility(View.VISIBLE);
            reloadIcon.setVisibility(View.GONE);
        } else {
            stopIcon.setVisibility(View.GONE);
            reloadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 导航到输入栏URL
     */
    private void navigateTo(String input) {
        String lowerInput = input.toLowerCase();
        String url = input;
        if (!lowerInput.startsWith("http") && !lowerInput.startsWith("file:///")) {
            url = "http://" + input;
        }
        // Input that ends with either of these two search-engine domains is replaced by the
        // matching configured search URL, whatever came before it. The second check runs last and
        // wins if both match.
        if (lowerInput.endsWith("baidu.com") || lowerInput.endsWith("baidu.com/")) {
            url = com.cy.browser.settings.ConfigPrefs.getInstance().getBaiduSearchUrl(context);
        }
        if (lowerInput.endsWith("sogou.com") || lowerInput.endsWith("sogou.com/")) {
            url = com.cy.browser.settings.ConfigPrefs.getInstance().getSougouSearchUrl(context);
        }
        loadUrl(url);
        // The search screen and keyboard are closed only after the load has been handed to the
        // tab.
        finishInput();
    }

    /**
     * 全局背景切换
     */
    private void applyThemeBackground() {
        // Each drawable is chosen from the night-mode flag at call time. This runs from initViews
        // and again at the end of applyTheme.
        int bgRes = BrowserApplication.nightMode
                ? R.drawable.top_bg_night
                : R.drawable.actionbar;
        int buttonBg = BrowserApplication.nightMode
                ? R.drawable.custom_btn_n
                : R.drawable.custom_btn;
        int searchInputBg = BrowserApplication.nightMode
                ? R.color.edit_top_bg_night
                : R.color.edit_top_bg;
        indexView.setBackgroundResource(bgRes);
        urlLayout.setBackgroundResource(bgRes);
        inputLayout.setBackgroundResource(bgRes);
        searchLayout.setBackgroundResource(bgRes);
        indexSearchBox.setBackgroundResource(bgRes);
        searchEdit.setBackgroundResource(bgRes);
        int iconRes = BrowserApplication.nightMode
                ? R.drawable.btn_oth_bg_white_night
                : R.drawable.btn_oth_bg_white;
        qrIcon.setBackgroundResource(iconRes);
        menuIcon.setBackgroundResource(iconRes);
        actionIcon.setBackgroundResource(iconRes);
        inputBarView.setBackgroundResource(searchInputBg);
        searchBarView.setBackgroundResource(searchInputBg);
        actionButton.setBackgroundResource(buttonBg);
        goButton.setBackgroundResource(buttonBg);
        cancelButton.setBackgroundResource(buttonBg);

    }
    private void finishInput() {
        ((PhoneBrowserUi) browserInterface).hideSearchScreen();
        tabController.hideKeyboard();
    }

    public String getUrlText(){
        String titleData="";
        try {
            // Returns the trimmed address text, or "" if reading it throws.
            titleData= urlEdit.getText().toString().trim();
        }catch (Exception e){
            e.printStackTrace();
        }
        return titleData;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure pass resets the page content's top margin to 0.
        browserInterface.setContentTopMargin(0);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions reads the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /**
     * 滚动监听
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
          super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 设置进度条
     */
    public void setProgress(int newProgress) {
        progressView.setProgress(newProgress);
    }

    /**
     * 设置url
     */
    public void setUrlTitle(String title) {
        try {
            // A null or empty title is ignored, so the bar keeps the text it had before.
            if (!TextUtils.isEmpty(title)) {
                urlEdit.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理输入栏操作
     */
    public void handleAction( String action,String text) {
        // Only these two literal action strings do anything. The search path calls finishInput
        // here, while navigateTo calls it on its own for the second path.
        if ("搜索".equals(action)) {
            loadSearchQuery(text);
            finishInput();
        } else if ("访问".equals(action)) {
            tabController.hideKeyboard();
            navigateTo( text);
        }
    }

    public void setupPasteMenu() {
        clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

        inputEdit.setCustomInsertionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();

                // The paste-and-go item is added only when the clipboard holds a primary clip.
                // Returning true still starts the mode even when the menu stays empty.
                if (clipboardManager.getPrimaryClip() != null){
                    inflater.inflate(R.menu.menu_paste_paste_go, menu);
                }

                return true;

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if(item.getItemId() == R.id.paste_go){
                    String pasteData = DataMigrationUtils.getClipboardText(context);
                    String url;
                    if(pasteData != null && !pasteData.equals("")){

                        if( Patterns.WEB_URL.matcher(pasteData).matches() || URLUtil.isValidUrl(pasteData)){
                            url = pasteData;
                        }else{
                            if(com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context).contains("baidu.com")){
                                url = "https://www.baidu.com/s?wd=" + Uri.encode(pasteData);
                            }else{
                                url = "https://www.sogou.com/web?query=" + Uri.encode(pasteData);
                            }
                        }
                        loadUrl(url);
                        finishInput();
                    }
                }

                // false is returned for every item, including paste_go after it has been handled.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    public void showCurrentPage() {
        // A home-page tab maps to INDEX and any other tab maps to WEBSITE. INDEX is a no-op while
        // currentState is still null.
        if (tabController.getCurrentTab().isHomePage()) {
            switchState(TitleEnum.INDEX);
        } else {
            switchState(TitleEnum.WEBSITE);
        }
    }

    public void releaseFocus() {
        if (inputEdit != null && searchEdit != null) {
            inputEdit.clearFocus();
            searchEdit.clearFocus();
            // The keyboard is hidden using inputEdit, even when searchEdit held the focus.
            browserInterface.hideKeyboardFrom(inputEdit);
        }
    }

    public void insertAtCursor(String text) {
        // The selection start serves as the cursor position, so insertText sees a selection only
        // when start and end differ.
        insertText(inputEdit.getSelectionStart(), inputEdit.getEditableText(), text);
    }

    // 判断搜索框是否打开
    public boolean isSearchBarShowing() {
        return searchShown;
    }

    // 隐藏进度条
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    public void updateForTab(Tab tab) {
        // Only a tab with a web view and a page state updates the buttons. Otherwise the current
        // reload or stop button is left as it is.
        if (tab != null && tab.hasWebView() && tab.getPageState() != null) {
            updateReloadStop(tab.getPageState().isLoading);
        }
    }

    public void setState(TitleEnum state, int searchType) {
        try {
            if (state == TitleEnum.INDEX) {
                // A null currentState also returns here, so an INDEX request does nothing until
                // some other state has been set once.
                if (currentState == null || currentState == TitleEnum.INDEX) {
                    return;
                }
                // fullScreen is false for INDEX and WEBSITE and true for INPUTURL and HOME. The
                // SEARCH branch leaves it unchanged.
                BrowserApplication.fullScreen = false;
                currentState = TitleEnum.INDEX;
                indexView.setVisibility(View.VISIBLE);
                inputBarView.setVisibility(View.GONE);
                websiteView.setVisibility(View.GONE);
                indexSearchBox.clearFocus();
                hideSearchBar();
                inputEdit.clearFocus();

            } else if (state == TitleEnum.INPUTURL) {
                if (currentState == TitleEnum.INPUTURL) {
                    return;
                }
                BrowserApplication.fullScreen = true;
                currentState = TitleEnum.INPUTURL;
                indexSearchBox.clearFocus();
                inputBarView.setVisibility(View.VISIBLE);
                hideSearchBar();
                indexView.setVisibility(View.GONE);
                inputEdit.requestFocus();
                clearIcon.setVisibility(VISIBLE);
                // The bar is filled with the tab URL after rewriteNewsUrl, and all of it is
                // selected so typing replaces it. setText also runs the input watcher, which
                // updates the label and the history.
                String url = browserInterface.getCurrentTab().getUrl();
                url = DataMigrationUtils.rewriteNewsUrl(context, url);
                inputEdit.setText(url);
                inputEdit.selectAll();
                // The keyboard is shown only when searchType is 0. switchState always passes 0.
                if (searchType == 0) {
                    browserInterface.showKeyboardFor(inputEdit);
                }
                ((PhoneBrowserUi)browserInterface).showSearchScreen(searchType);

            }else if (state == TitleEnum.HOME) {
                if (currentState == TitleEnum.HOME) {
                    return;
                }
                BrowserApplication.fullScreen = true;
                currentState = TitleEnum.HOME;
                indexSearchBox.clearFocus();
                inputBarView.setVisibility(View.VISIBLE);
                hideSearchBar();
                indexView.setVisibility(View.GONE);
                inputEdit.requestFocus();
                // Clearing the text runs the watcher, which sets the cancel label and hides the
                // clear icon before the search screen opens.
                inputEdit.setText("");
                clearIcon.setVisibility(INVISIBLE);
                browserInterface.showKeyboardFor(inputEdit);
                ((PhoneBrowserUi)browserInterface).openSearchScreen();

            }else if (state == TitleEnum.WEBSITE) {
                if (currentState == TitleEnum.WEBSITE) {
                    return;
                }
                BrowserApplication.fullScreen = false;
                currentState = TitleEnum.WEBSITE;
                websiteView.setVisibility(View.VISIBLE);
                indexView.setVisibility(View.GONE);
                hideSearchBar();
                inputBarView.setVisibility(View.GONE);

            } else if (state == TitleEnum.SEARCH) {
                if (currentState == TitleEnum.SEARCH) {
                    return;
                }
                currentState = TitleEnum.SEARCH;
                // SEARCH only makes searchBarView visible, without the animator. It does not set
                // searchShown or hide the other layouts.
                searchBarView.setVisibility(View.VISIBLE);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateForTabState(Tab tab) {
        if (tab != null && tab.hasWebView()) {
            // The state is switched only when the matching layout is not already visible. For a
            // page that is not the home page, the reload or stop button follows the loading flag
            // each time.
            if (tab.isHomePage()) {
                if (!isIndexVisible()) {
                    switchState(TitleEnum.INDEX);
                }
            } else {
                if (!isWebsiteBarVisible()) {
                    switchState(TitleEnum.WEBSITE);
                }
                updateReloadStop(tab.getPageState().isLoading);
            }
        }
    }

    public void applyTheme() {
        TypedValue dialogBg= new TypedValue();
        TypedValue searchTextColor= new TypedValue();
        TypedValue popupSelector= new TypedValue();
        TypedValue listBg= new TypedValue();
        Resources res=getResources();
        // The attributes below are resolved against the context's current theme, so calling this
        // after a theme change picks up the new values.
        Resources.Theme theme=context.getTheme();//用于读取样式
        theme.resolveAttribute(R.attr.dialogbg, dialogBg, true);
        theme.resolveAttribute(R.attr.search_tv_bg, searchTextColor, true);
        theme.resolveAttribute(R.attr.popupwindow_selector, popupSelector, true);
        theme.resolveAttribute(R.attr.listviewbg, listBg, true);
        if(BrowserApplication.nightMode) {
            rootLayout.setBackgroundColor(res.getColor(R.color.black));
        }else {
            rootLayout.setBackgroundColor(res.getColor(R.color.top_bg_default));
        }

        // indexSearchBox gets dialogBg here, but applyThemeBackground at the end sets its
        // background again. Only inputEdit keeps the dialogBg drawable.
        for(EditText et: editTexts) {
            et.setBackgroundResource(dialogBg.resourceId);
            et.setTextColor(res.getColor(searchTextColor.resourceId));
        }
        // searchEdit is not in editTexts, so its text colour is set here separately.
        searchEdit.setTextColor(res.getColor(searchTextColor.resourceId));
        urlEdit.setBackgroundResource(dialogBg.resourceId);
        TypedValue buttonGreen= new TypedValue();
        theme.resolveAttribute(R.attr.buttongreen, buttonGreen, true);
        openSearchButton.setBackgroundResource(buttonGreen.resourceId);
        applyThemeBackground();
    }

    // 隐藏搜索栏
    public void hideSearchBar() {
        try {
            // The hide is skipped while any search-bar animation is running or the bar is already
            // hidden. In those cases searchShown is not changed.
            if (!SearchBarAnimator.isAnimating && searchBarView.getVisibility() == View.VISIBLE) {
                SearchBarAnimator.hide(context, searchBarView, true);
                searchShown = false;
                // Focus moves back to the current tab's web view. A missing tab or web view
                // throws, and the exception is printed and ignored.
                browserInterface.getCurrentTab().getWebView().requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载进度条
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        // The bar is made visible and set to 2 at once, so it does not show an empty value.
        progressView.setProgress(2);
    }

    /**
     * One instance is shared by every view that has a click listener in this bar, and each view is
     * handled by its id.
     */
    class ClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.myStopload:
                    try {
                        // The progress bar is hidden before the web view stops, and a failure to
                        // stop is only printed.
                        hideProgress();
                        browserInterface.getCurrentTab().getWebView().stopLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.myReload:
                    // Reload does nothing while NovelTranscodeConfig.transcodeEnabled is true.
                    if (NovelTranscodeConfig.transcodeEnabled){
                        return;
                    }
                    browserInterface.enterFullScreenWhenAdblockReady();
                    browserInterface.getCurrentTab().reload();
                    break;
                case R.id.button_go:
                    // 搜索栏触发搜索
                    if (!ConfigPrefs.getWhetherHwComment(context) &&
                            !ConfigPrefs.getCancelSearchDialog(context)) {
                        ConfigPrefs.updateSaveSearchNum(context, 1);
                    }
                    performSearch();
                    break;
                case R.id.my_url:
                    switchState(TitleEnum.INPUTURL);
                    break;
                case R.id.actionButton:
                    // 取消、前往、搜索
                    inputEdit.postDelayed(this::onActionButtonClick, 200);
                    break;

                case R.id.myInputClear:
                    // 清空输入框按钮
                    inputEdit.setText("");
                    clearIcon.setVisibility(View.INVISIBLE);
                    break;

                case R.id.qrView:
                    checkCameraPermission();
                    break;
                case R.id.input_edit_id:
                    // Ignores the one click that follows an Enter which loaded a URL, then clears
                    // the flag.
                    if (suppressInputClick) {
                        suppressInputClick = false;
                        break;
                    }
                    browserInterface.showKeyboardFor(inputEdit);
                    break;
                case R.id.myOpenSearch:
                    if (!ConfigPrefs.getWhetherHwComment(context) && !ConfigPrefs.getCancelSearchDialog(context)) {
                        ConfigPrefs.updateSaveSearchNum(context, 1);
                    }
                    DataMigrationUtils.logEvent(context,"clicksearch");
                    showSearchBar();
                    // Clearing the text runs the search watcher, so the cancel button shows until
                    // the user types.
                    searchEdit.setText("");
                    searchEdit.setFocusable(true ) ;
                    searchEdit.setFocusableInTouchMode ( true ) ;
                    searchEdit.requestFocus () ;
                    browserInterface.showKeyboardFor(searchEdit);
                    break;

                //隐藏搜索栏
                case R.id.actionButton_search:
                    hideSearchBar();
                    browserInterface.hideKeyboardFrom(inputEdit);
                    break;
            }
        }

        private void onActionButtonClick() {
            // The current label is compared with literal strings. Any label other than these two
            // falls through to search, which searches the input text.
            if (actionButton.getText().toString().equals("取消")) {
                finishInput();
                browserInterface.hideKeyboardFrom(inputEdit);
            }else if (actionButton.getText().toString().equals("前往")) {
                //前往
                if (!ConfigPrefs.getWhetherHwComment(context) && !ConfigPrefs.getCancelSearchDialog(context)) {
                    ConfigPrefs.updateSaveSearchNum(context, 1);
                }
                tabController.hideKeyboard();
                // This leads to navigateTo, which loads the URL and then calls finishInput.
                loadInputUrl();

            } else{
                //搜索
                if (!ConfigPrefs.getWhetherHwComment(context) && !ConfigPrefs.getCancelSearchDialog(context)) {
                    ConfigPrefs.updateSaveSearchNum(context, 1);
                }
                loadSearchQuery(inputEdit.getText().toString());
                finishInput();
            }
        }
    }

    /**
     * One instance handles keys for both searchEdit and inputEdit. It always returns false, so
     * each key also reaches the view's default handling.
     */
    class KeyHandler implements OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 删除和返回
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_BACK)
                return false;
            // Only ACTION_DOWN is handled, so one Enter press acts once and not again on key-up.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                int id = v.getId();
                switch (id) {
                    case R.id.search_edit_id:
                        // 搜索栏进入动作
                        performSearch();
                        break;
                    case R.id.input_edit_id:
                        // 输入栏进入动作
                        try {
                            String inputTxt = inputEdit.getText().toString();
                            // Enter with empty input closes the search screen. Non-empty input
                            // loads as a URL when isValidUrlOrHost accepts it, and otherwise runs
                            // a search.
                            if (inputTxt.length() == 0) {
                                browserInterface.hideKeyboardFrom(null);
                                finishInput();
                            } else {
                                if (DataMigrationUtils.isValidUrlOrHost(inputTxt)) {
                                    // Set before loading so the click that follows this Enter does
                                    // not reopen the keyboard.
                                    suppressInputClick = true;
                                    loadInputUrl();
                                } else {
                                    loadSearchQuery(inputTxt);
                                    finishInput();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            return false;
        }
    }

    class FocusHandler implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            switch (id) {
                case R.id.my_url:
                    // urlEdit gaining focus enters INPUTURL. The home box only sets the copy flag
                    // here, because its click is what switches state.
                    if (hasFocus) {
                        BrowserApplication.copyRowAllowed = true;
                        switchState(TitleEnum.INPUTURL);
                     } break;
                case R.id.ib_index:
                    if (hasFocus) {
                        BrowserApplication.copyRowAllowed = true;
                    } break;

            }
        }
    }

    public void loadUrl(String url) {
        Tab tab = browserInterface.getCurrentTab();
        try {
            if (url.trim().length() == 0) {
                url = tab.getUrl();
            }else if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("file:///")) {
                url = "http://" + url;
            }
            tab.loadUrl(url, null);
        } catch (Exception ignored) {

        }
    }

    public void switchState(TitleEnum state) {
        // Always passes searchType 0, so INPUTURL entered this way shows the keyboard.
        setState(state, 0);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //点击拒绝申请相机权限
        ConfigPrefs.setCameraPermissionState(context,true);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //成功申请相机权限
        openQrScanner();
    }


    public void resetProgress() {
        progressView.reset();
    }


    /**
     * 打开qr扫描界面
     */
    public void openQrScanner() {
        // The controller is notified first, then the capture activity starts through the
        // BrowserActivity cast with request code 0, so its result goes to that activity.
        browserInterface.onPageChange();
        //发送扫码信号
        Intent intent= new Intent();
        intent.setClass(context, ZxingCaptureActivity.class);
        ((BrowserActivity)context).startActivityForResult(intent, 0);
    }
}
