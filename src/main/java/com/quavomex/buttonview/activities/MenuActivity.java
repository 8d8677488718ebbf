/*
 * Presents a magazine reader's start screen, either as one expansion-file issue or as a newsstand
 * grid of issues with a side drawer of settings and social links. onCreate chooses the mode. In
 * single-issue mode the issue is opened, installed or downloaded. Otherwise the issues come from
 * the magazines in the launching intent, flattened into the static all_issues list, and in viewer
 * mode local folders on external storage are added. Downloading, unzipping, previewing, folder
 * cleanup and reading each run in a child activity started for result with a RETURNED_FROM_* code.
 * onActivityResult sends each code to a dealWithReturnFrom* handler, which updates shared
 * preferences or the grid, or starts the next step, as when a finished download leads to an unzip
 * and then to a grid refresh. In viewer mode a one-second timer watches for a preview dropped into
 * a storage folder, with CURRENT_DIALOG as the state that lifecycle callbacks and the preview
 * handlers switch.
 */
package com.quavomex.buttonview.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.adapters.DrawerItemAdapter;
import com.quavomex.buttonview.adapters.GridListAdapter;
import com.quavomex.buttonview.billingutils.Billing;
import com.quavomex.buttonview.billingutils.BillingListener;
import com.quavomex.buttonview.classes.FeedInput;
import com.quavomex.buttonview.classes.Issue;
import com.quavomex.buttonview.classes.Language;
import com.quavomex.buttonview.classes.LocalIssue;
import com.quavomex.buttonview.classes.Magazine;
import com.quavomex.buttonview.classes.PreviewIssue;
import com.quavomex.buttonview.classes.SingleIssue;
import com.quavomex.buttonview.customviews.FeedView;
import com.quavomex.buttonview.expansionfilesutils.ExpansionFilesUtils;
import com.quavomex.buttonview.menuitems.DrawerMenuItem;
import com.quavomex.buttonview.settingsitems.AllDrawerOptions;
import com.quavomex.buttonview.settingsitems.SettingsItem;
import com.quavomex.buttonview.settingsitems.ToggleMenuItem;
import com.quavomex.buttonview.socialmedia.SocialMedia;
import com.quavomex.buttonview.socialmedia.SocialMediaUtilities;
import com.quavomex.buttonview.utils.AppUtilities;
import com.quavomex.buttonview.utils.Appearence;
import com.quavomex.buttonview.utils.DeviceUtils;
import com.quavomex.buttonview.utils.DisplayMetricsWithoutNavBar;
import com.quavomex.buttonview.utils.FileUtils;
import com.quavomex.buttonview.utils.LoadNewsstandData;
import com.quavomex.buttonview.utils.SharedPrefUtils;
import com.quavomex.buttonview.utils.Statistics;
import com.quavomex.buttonview.utils.UnzipFile;
import com.quavomex.buttonview.utils.UnzipIssue;
import com.quavomex.buttonview.utils.ViewUtils;
import com.quavomex.buttonview.views.HeaderGridView;
import com.quavomex.buttonview.views.RegularTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements BillingListener so purchase results arrive in callback, and OnRefreshListener so the
 * pull gesture calls onRefresh.
 */
public class MenuActivity extends AppCompatActivity implements BillingListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used as the Message.what that each timer tick posts to mDialogHandler; LISTEN lets a dropped
     * preview be installed.
     */
    protected final static int DIALOG_LISTEN = 0;
    /**
     * In this state the handler only logs when a preview flag file is present, so nothing new is
     * installed.
     */
    protected final static int DIALOG_PAUSE = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult matches each one to its
     * dealWithReturnFrom* handler. They are a separate channel from the dialog states, so the
     * shared value 1 does not clash.
     */
    public static final int RETURNED_FROM_DOWNLOAD = 1;
    public static final int RETURNED_FROM_INSTALL = 2;
    public static final int RETURNED_FROM_INSTALL_LOCAL = 3;
    public static final int RETURNED_FROM_INSTALL_PREVIEW = 4;
    public static final int RETURNED_FROM_PREVIEW = 5;
    public static final int RETURNED_FROM_OPEN_MAG_PREVIEW = 6;
    public static final int RETURNED_FROM_INSTALL_EXPANSION = 7;
    public static final int RETURNED_FROM_DOWNLOAD_EXPANSION = 8;
    public static final int RETURNED_FROM_OPTIMIZATION = 9;
    public static final int RETURNED_FROM_OPEN_MAG = 10;
    /**
     * Request code for the storage permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Static, so it outlives the activity instance; showNewsstand replaces it with the intent's
     * list, or with null when that list is empty, and get_remote_issues tolerates the null.
     */
    static ArrayList<Magazine> obtained_magazines = new ArrayList<>(); // all magazines
    /**
     * Handed to each FeedView through instantiate; showLanguages replaces it with a fresh empty
     * list before reloading the feed.
     */
    static ArrayList<FeedInput> feedInputs = new ArrayList<>();
    /**
     * get_remote_issues replaces this list with a new one on every obtainAllIssues, and local
     * issues are then appended. The grid adapter must be given the new list through setNewInfo to
     * see the change.
     */
    static ArrayList<Issue> all_issues = new ArrayList<>(); // all issues (be it downloaded, to be downloaded):
    /**
     * Static, so each call to setTemporalFileListener overwrites the reference with a new Timer.
     */
    private static Timer timer = null;
    /**
     * Set by requestPermissionToWrite or onRequestPermissionsResult; local and expansion-folder
     * issues are only gathered while it is true.
     */
    private boolean permissionToReadAndWriteExternally;
    public Magazine first_magazine;
    private GridListAdapter adapter;
    public String language;
    public Billing billing;
    /**
     * Set by the timer handler when a dropped preview is installed, and by the folder scan when
     * the preview zip is met; dealWithReturnFromOpenMagPreview deletes and clears it.
     */
    public PreviewIssue previewIssue;
    private Statistics statistics;
    /**
     * Only the width is assigned here, by setAbsoluteScreenSizes; it is passed to the grid adapter
     * for column sizing.
     */
    int absolutScreenHeight, absolutScreenWidth;
    AllDrawerOptions allDrawerOptions;
    /**
     * Root path of external storage; the preview folder and local issues are resolved under it.
     */
    public String externalStorage;
    /**
     * Folder polled every second for the preview flag file and zip; it is computed in onCreate
     * before any mode branch so the handler never sees it unset.
     */
    File tmpPrevFolder;
    /**
     * Read on every timer tick and sent as the message code, so assigning it here changes the
     * handler's behaviour at once.
     */
    public int CURRENT_DIALOG = DIALOG_LISTEN;
    private SwipeRefreshLayout
            swipeRefreshLayout;
    /**
     * Last state applied to the top-bar logo: true after it was faded out because the grid
     * scrolled past its first rows, false once it is shown again. tryToShowHideLogo only animates
     * when the requested state differs.
     */
    private Boolean showAnimationLogo;
    TimerTask playTask;
    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * creates the activity, so the timer's messages, sent from the Timer thread, are handled on
     * the UI thread where views and child activities can be used.
     */
    private Handler mDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {

                case DIALOG_LISTEN: {
                    // A preview counts as dropped only when the flag file is present; the zip is
                    // expected beside it under the fixed zip name.
                    if (tmpPrevFolder.exists() && new File(tmpPrevFolder, Constants.TMP_PREVIEW_FILE).exists()) {
                        File zipFile = new File(tmpPrevFolder, Constants.TMP_PREVIEW_ZIP_NAME);
                        previewIssue = new PreviewIssue();
                        previewIssue.issue_id = "-99999";
                        // Fills the preview issue's fields from the zip before do_install reads
                        // its zip and unzip paths.
                        PreviewIssue.create_local_issue_from_zip(previewIssue, zipFile);
                        do_install(previewIssue, RETURNED_FROM_INSTALL_PREVIEW);
                        // Switching to PAUSE stops the same dropped preview from being installed
                        // again on the next tick; dealWithReturnFromOpenMagPreview returns to
                        // LISTEN once the preview has been read and deleted.
                        CURRENT_DIALOG = DIALOG_PAUSE;
                    }
                    break;
                }

                case DIALOG_PAUSE:
                    // While paused only a log line is written; the flag file is left alone so the
                    // preview can still be picked up after LISTEN resumes.
                    if (tmpPrevFolder.exists() && new File(tmpPrevFolder, Constants.TMP_PREVIEW_FILE).exists()) {
                        System.out.println("Something else found");
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Devices reported as "androidMobile" are locked to portrait before any layout is built.
        if (AppUtilities.getDevice(MenuActivity.this).equals("androidMobile"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DeviceUtils.removeBottomBar(this);

        // Must run before the grid is created, since create_grid_view passes absolutScreenWidth to
        // the adapter.
        setAbsoluteScreenSizes();

        statistics = Statistics.getInstance(this);

        externalStorage = Environment.getExternalStorageDirectory().getPath();
        tmpPrevFolder = new File(externalStorage, Constants.PREVIEW_FOLDER);

        // Single-issue mode sets up billing before asking for storage; if permission is not yet
        // granted, showSingleIssue runs later from onRequestPermissionsResult.
        if (AppUtilities.getIsSingleIssue(this)) {
            if (AppUtilities.hasBilling(this)) {
                billing = new Billing();
                billing.initInAppPurchase(this);
            }
            if (requestPermissionToWrite()) {
                showSingleIssue();
            }
        } else {
            // Viewer mode reads local issues from storage, so everything waits for the permission;
            // when it is not yet granted, onRequestPermissionsResult starts the timer, billing and
            // the newsstand instead.
            if (AppUtilities.getIsViewer(MenuActivity.this)) {
                if (requestPermissionToWrite()) {
                    setTemporalFileListener();
                    if (AppUtilities.hasBilling(this)) {
                        billing = new Billing();
                        billing.initInAppPurchase(this);
                    }
                    showNewsstand();
                }

            } else {
                if (AppUtilities.hasBilling(this)) {
                    billing = new Billing();
                    billing.initInAppPurchase(this);
                }
                showNewsstand();
            }
            // Runs on whatever all_issues holds at this point; when the permission prompt deferred
            // showNewsstand, the issues from the intent have not been gathered yet.
            optimizeAppOnUpdate();
        }
    }

    /**
     * Full width as measured by DisplayMetricsWithoutNavBar after calculateNavigationBarSize; this
     * becomes the width the grid adapter divides among its columns.
     */
    public void setAbsoluteScreenSizes() {
        DisplayMetricsWithoutNavBar displayMetricsWithoutNavBar = new DisplayMetricsWithoutNavBar();
        displayMetricsWithoutNavBar.calculateNavigationBarSize(this);
        absolutScreenWidth = displayMetricsWithoutNavBar.fullWidth;
    }

    /**
     * The first tick fires after 1000 ms and then every 1000 ms. CURRENT_DIALOG is read on every
     * tick, so changing it switches the handler's behaviour without rescheduling. Each call
     * replaces the static timer with a new Timer. onDestroy cancels this activity's task.
     */
    public void setTemporalFileListener() {
        timer = new Timer();
        playTask = new TimerTask() {
            @Override
            public void run() {
                mDialogHandler.sendEmptyMessage(CURRENT_DIALOG);
            }
        };
        timer.schedule(playTask, 1000, 1000);

    }

    /**
     * Any folders found are handed to the OptimizeFolders activity; its result comes back as
     * RETURNED_FROM_OPTIMIZATION, which revalidates the downloaded flags and refreshes the grid.
     */
    public void optimizeAppOnUpdate() {
        ArrayList<String> foldersToDelete = mustOptimize();
        if (foldersToDelete.size() > 0) {
            // remove the folders that do not fit this device
            do_optimize(foldersToDelete);
        }
    }

    /**
     * Collects folder paths to delete for remote issues whose stored resolution type differs from
     * this device's. Skipped are local issues, issues without url, issues whose type matches, and
     * issues with no readable unzipped folder. For a downloaded issue, a child folder is kept when
     * its name plus ".zip" occurs in issue.name or equals it: with name "mag_hd.zip" and folders
     * "mag_hd" and "mag_sd", only the path of "mag_sd" is added. For an issue not marked
     * downloaded every child folder is added.
     */
    public ArrayList<String> mustOptimize() {
        SharedPrefUtils spu = new SharedPrefUtils(this);
        ArrayList<String> foldersToDelete = new ArrayList<>();

        for (Issue issue : all_issues) {

            if (issue instanceof LocalIssue) {
                continue;// local issues are not to be tested
            }

            if (issue.url == null)
                continue; // issues without url are skipped

            // if the same resolution type, continue
            String curRT = DeviceUtils.hasHighResolution(this) ? "1" : "0";
            if ((curRT).equals(spu.getIssueRT(this, issue)))
                continue; // the device has the same technology as the issue

            File issueFolder = new File(issue.getUnzippedFolderPath(this));

            // listFiles returns null when the path is not a directory or cannot be read, so both
            // cases are skipped here.
            if ((!issueFolder.exists()) || (issueFolder.listFiles() == null)) {
                continue; //this issue has no folder
            }

            if (spu.isIssueDownloaded(issue)) {
                //delete all folders from a device that is not ours
                for (File folder : issueFolder.listFiles()) {
                    // Paths are built from the unzipped folder path plus the child name, which
                    // gives the same result as the child's own path.
                    if (!issue.name.contains(folder.getName() + ".zip") && !issue.name.equals(folder.getName())) {
                        // delete all folder whose path does not contain the device
                        foldersToDelete.add(issue.getUnzippedFolderPath(this) + "/" + folder.getName());
                    }
                }
            } else {
                // An issue not marked downloaded keeps nothing, so every child folder is scheduled
                // for deletion.
                for (File folder : issueFolder.listFiles()) {
                    foldersToDelete.add(folder.getPath());
                }
            }
        }
        return foldersToDelete;
    }

    /**
     * Takes the first issue of the first magazine, which must be a SingleIssue or the cast throws,
     * and gives it the fixed single-issue id. Downloading it with the expansion code sends the
     * result to dealWithReturnFromDownloadExpansion, which then installs it. Empty magazine or
     * issue lists do nothing.
     */
    public void showSingleIssueFromMagazine(ArrayList<Magazine> magazines) {
        SingleIssue issue = null;
        if (magazines.size() > 0) {
            Magazine first_magazine = magazines.get(0);
            if (first_magazine.issue_list.size() > 0)
                issue = (SingleIssue) first_magazine.issue_list.get(0);
        }
        if (issue != null) {
            issue.issue_id = "single_issue_id";
            do_download(issue, RETURNED_FROM_DOWNLOAD_EXPANSION);
        }
    }

    /**
     * Decides among three outcomes. The issue is opened when the newest expansion file is
     * unzipped, the folder returned by getSingleIssueZip has a subdirectory and no zip is left. It
     * is installed when no install is running, that zip path exists, the unzipped folder is not
     * empty and the newest file counts as unzipped. In any other case the magazine data is
     * downloaded.
     */
    public void showSingleIssue() {
        obtainAllIssues();
        FileUtils.createFolder(ExpansionFilesUtils.getUnzippedFolder(this));
        File zipFile = ExpansionFilesUtils.getSingleIssueZip(this);

        SingleIssue singleIssue = new SingleIssue();
        singleIssue.issue_id = "single_issue_id";
        singleIssue.url = ExpansionFilesUtils.getUnzippedFolder(this).toString();
        // The checks are evaluated left to right with short-circuiting, so zipStillExists, which
        // also sets singleIssue.name, runs only when the first two checks pass.
        if (ExpansionFilesUtils.latestVersionOfExtensionFileIsUnzipped(this) && singleIssueInstalled(zipFile) && !zipStillExists(singleIssue)) {
            openMag(ExpansionFilesUtils.getUnzippedFolder(this).toString(), singleIssue, RETURNED_FROM_OPEN_MAG);
        } else {
            ExpansionFilesUtils.latestVersionOfExtensionFileIsNotUnzipped(this);
            // do_install sets alreadyInstalling before launching the unzip, so a second pass
            // through here while an install is running starts nothing.
            if (!AppUtilities.alreadyInstalling) {
                if (zipFile.exists() && new File(singleIssue.getUnzippedFolderPath(this)).listFiles().length > 0 && ExpansionFilesUtils.latestVersionOfExtensionFileIsUnzipped(this)) {
                    // do_install builds its zip path from singleIssue.name, so the zip's file name
                    // has to be found first.
                    setCorrectZip(singleIssue);
                    do_install(singleIssue, RETURNED_FROM_INSTALL_EXPANSION);
                } else {
                    System.out.println("Extension File Does not exists");
                    LoadNewsstandData.downloadMagazines(MenuActivity.this);
                }
            }
        }
    }

    /**
     * Sets singleIssue.name to a zip found in the url folder, then reports whether the issue's zip
     * path exists. With several zips the last one listed wins, and listFiles gives no ordering
     * guarantee. With no zip the name stays as it was.
     */
    public boolean zipStillExists(SingleIssue singleIssue) {
        File folder = new File(singleIssue.url);
        if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (FileUtils.getExtension(file).equals("zip"))
                    singleIssue.name = file.getName();
            }
        }
        return new File(singleIssue.getIssueZipPath(this)).exists();
    }

    /**
     * Same scan as zipStillExists without the existence check: the last .zip file listed in the
     * url folder becomes the issue name.
     */
    public void setCorrectZip(SingleIssue singleIssue) {
        // we have a zip
        // set the zip name
        File folder = new File(singleIssue.url);
        if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (FileUtils.getExtension(file).equals("zip"))
                    singleIssue.name = file.getName();
            }
        }
    }

    /**
     * Returns true as soon as the given path contains at least one directory, taken as a sign that
     * the zip has been unpacked; a path with only files gives false.
     */
    public boolean singleIssueInstalled(File zipFile) {
        boolean finalResult = false;
        for (File file : zipFile.listFiles()) {
            if (file.isDirectory()) {
                finalResult = true;
                break;
            }
        }
        return finalResult;
    }

    /**
     * Must run after the permission decision in viewer mode, because create_issues_table gathers
     * local issues only when permissionToReadAndWriteExternally is already true.
     */
    public void showNewsstand() {

        // let's obtain all the information from the store
        try {
            // The magazines are expected as a parcelable list extra in the intent that launched
            // this activity.
            obtained_magazines = getIntent().getParcelableArrayListExtra("obtained_magazines");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (obtained_magazines.size() > 0) {
            first_magazine = obtained_magazines.get(0); // this will be the main one
        } else {
            // An empty list is replaced by null; get_remote_issues checks for null and then yields
            // no remote issues.
            obtained_magazines = null;
            first_magazine = null;
        }

        // The main layout is the DrawerLayout
        final DrawerLayout drawerLayout = create_issues_table();
        // Giving the root this id lets onBackPressed, onResume, onNavigationDrawerItemSelected and
        // the permission flow find the drawer through findViewById later.
        drawerLayout.setId(R.id.menu_framelayout);
        swipeRefreshLayout = (SwipeRefreshLayout) drawerLayout.findViewById(R.id.swipe_refresh_layout);

        // Pull-to-refresh is offered only in viewer mode, where local folders can change;
        // otherwise the gesture is fully disabled.
        if (AppUtilities.getIsViewer(this))
            swipeRefreshLayout.setOnRefreshListener(this);
        else {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setActivated(false);
            swipeRefreshLayout.setEnabled(false);
        }
        // The content view must be set before setDrawer, which looks up the drawer's children
        // through the activity's findViewById.
        setContentView(drawerLayout);

        setDrawer(drawerLayout);
    }

    /**
     * Wires the drawer's slide behaviour and fills its list: a preferences title, one entry per
     * settings item (toggles carry their view id and current state), an empty spacer, a links
     * title and one entry per social network. The entry order within each group follows the maps'
     * iteration order.
     */
    public void setDrawer(DrawerLayout drawerLayout) {

        setAlphas();

        // the container view
        final View mContainerView = findViewById(R.id.container);
        // The content slides with the drawer: slideOffset 0.5 with a 300 px drawer moves it 150
        // px. A transparent scrim removes the dimming.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.nav_open_drawer, R.string.nav_close_drawer) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                mContainerView.setTranslationX(slideOffset * drawerView.getWidth());
                // Done on every slide step so the drawer stays above the translated content, which
                // would otherwise be drawn over it.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
                drawerLayout.setScrimColor(Color.TRANSPARENT);
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);
        // The privacy link is opened with a generic VIEW intent, so whichever app handles the URL
        // shows it.
        drawerLayout.findViewById(R.id.privacy_policy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String browserUrl = AppUtilities.getPrivacyPolicyLink(MenuActivity.this);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl)));
            }
        });

        ArrayList<DrawerMenuItem> menuItems = new ArrayList<>();

        menuItems.add(new DrawerMenuItem(R.string.nav_preferences, DrawerMenuItem.ListItemType.ITEM_TITLE));
        for (Map.Entry<String, SettingsItem> settingsItem : allDrawerOptions.getSettingsItemHashMap().entrySet()) {
            if (settingsItem.getValue().istoggle)
                menuItems.add(new DrawerMenuItem(settingsItem.getValue().name, settingsItem.getValue().string_id, settingsItem.getValue().id, DrawerMenuItem.ListItemType.ITEM_TOGGLE, ((ToggleMenuItem) settingsItem.getValue()).optionSelected));
            else
                menuItems.add(new DrawerMenuItem(settingsItem.getValue().name, settingsItem.getValue().string_id, DrawerMenuItem.ListItemType.ITEM_NORMAL));
        }

        menuItems.add(new DrawerMenuItem(DrawerMenuItem.ListItemType.ITEM_EMPTY));
        menuItems.add(new DrawerMenuItem(R.string.nav_links, DrawerMenuItem.ListItemType.ITEM_TITLE));
        for (Map.Entry<String, SocialMedia> socialMedia : allDrawerOptions.getSocialNetworkHashMap().entrySet()) {
            menuItems.add(new DrawerMenuItem(socialMedia.getValue().getSocialName(), DrawerMenuItem.ListItemType.ITEM_NORMAL));
        }

        // DrawerItemAdapter builds each row from its DrawerMenuItem type: title, toggle, normal or
        // empty.
        DrawerItemAdapter menuItemDrawerAdapter = new DrawerItemAdapter(this, R.layout.adapter_item, menuItems);

        //ListView
        ListView drawerListView = (ListView) findViewById(R.id.menu_items);
        drawerListView.setAdapter(menuItemDrawerAdapter);
        drawerListView.invalidateViews();

        // Syncs the toggle with the drawer's current state after the listener has been added.
        mDrawerToggle.syncState();
        // Closing without animation makes the screen always start with the drawer shut.
        drawerLayout.closeDrawer(Gravity.START, false);

        // Versions before KITKAT_WATCH, API level 20, get a solid background colour on the drawer
        // layout.
        if (DeviceUtils.getAndroidSDKVersion() < Build.VERSION_CODES.KITKAT_WATCH)
            drawerLayout.setBackgroundColor(Appearence.getMenuBackgroundColor(this));
    }

    /**
     * With the drawer open, back only closes it; otherwise the default behaviour, usually
     * finishing the activity, applies.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.menu_framelayout);
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else
            super.onBackPressed();

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }


    /**
     * Re-gathers the issues and hands the new list to the adapter, because get_remote_issues
     * creates a new list object that the adapter would not otherwise see.
     */
    @Override
    public void onRefresh() {
        obtainAllIssues();
        // if we try to filter before, the filter might be applied to some array
        if (adapter != null) {
            adapter.setNewInfo(all_issues);
            // Filtering with an empty string makes the adapter reapply its own rules, such as the
            // language choice, to the fresh list.
            if (adapter.getFilter() != null)
                adapter.getFilter().filter("");
        }
        // Stops the refresh spinner; the rebuild above runs synchronously on the UI thread.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sets the drawer background's alpha to 20 out of 255, about 8 percent opacity; requires the
     * content view to be set already.
     */
    public void setAlphas() {
        RelativeLayout navView = (RelativeLayout) findViewById(R.id.nav_view);
        navView.getBackground().setAlpha(20);
    }

    /**
     * Order matters here. Issues are gathered before AllDrawerOptions, which receives all_issues;
     * stale downloaded flags are cleared before the grid shows them; and the language is resolved
     * before create_grid_view, which hands it to the adapter.
     */
    private DrawerLayout create_issues_table() {

        // Inflated with a null parent, so the root gets no layout params from a container and they
        // are set explicitly below.
        DrawerLayout drawerLayout = (DrawerLayout) LayoutInflater.from(this).inflate(R.layout.menu_main_activity, null);

        drawerLayout.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));

        // Reaches the grid's container by child index: the drawer's first child, then its first
        // child, then that one's first child, so the layout file must keep this nesting.
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) drawerLayout.getChildAt(0);
        ConstraintLayout layout = (ConstraintLayout) coordinatorLayout.getChildAt(0);
        FrameLayout frameLayout = (FrameLayout) layout.getChildAt(0);

        ImageView menuButton = (ImageView) layout.findViewById(R.id.menu_icon);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        obtainAllIssues();

        allDrawerOptions = AllDrawerOptions.getInstance(this, AppUtilities.getIsViewer(this), all_issues);

        // pre-process the downloadedissues so that we are sure the ones that show as downloaded exist
        preProcessFromSharedPreferences();

        SharedPrefUtils spu = new SharedPrefUtils(this);
        language = spu.getChosenLanguage();
        // With no saved choice the language is taken from the device locale and the languages the
        // issues offer, through getLanguages.
        if (language == null)
            language = getLanguages(Locale.getDefault().getLanguage(), Language.getLanguages(all_issues)); //default language

        create_grid_view(drawerLayout, frameLayout);

        ImageView imageView = (ImageView) drawerLayout.findViewById(R.id.logo_in_bar);
        ViewUtils.loadDrawableIntoImageView(R.drawable.app_logo, imageView);
        return drawerLayout;
    }

    /**
     * Both closing paths, the OK button and cancelling, call removeBottomBar again after the
     * dialog is gone.
     */
    public void showInstructions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.preview_instructions_title));
        builder.setMessage(getResources().getString(R.string.preview_instructions_text));
        builder.setCancelable(true);

        builder.setPositiveButton(
                getResources().getString(R.string.preview_instructions_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        DeviceUtils.removeBottomBar(MenuActivity.this);
                    }
                });
        // cancelled
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                DeviceUtils.removeBottomBar(MenuActivity.this);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Clears the downloaded flag of any issue whose unzipped folder is missing or empty, so the
     * grid never offers to open files that are not there.
     */
    public void preProcessFromSharedPreferences() {
        SharedPrefUtils spu = new SharedPrefUtils(this);
        for (Issue issue : all_issues) {
            if (spu.isIssueDownloaded(issue) && !issueIsReallyDownloaded(issue)) {
                spu.removeIssueFromSharedPreferences(issue);
            }
        }
    }

    /**
     * An issue counts as downloaded only when its unzipped folder exists and has at least one
     * entry.
     */
    public boolean issueIsReallyDownloaded(Issue issue) {
        File expectedFile = new File(issue.getUnzippedFolderPath(this));
        return (expectedFile.exists()) && (expectedFile.list().length > 0);
    }

    /**
     * Rebuilds all_issues: the remote issues from the magazines first, which replaces the list,
     * then local issues from the preview folder, then any issue in the expansion folder. The last
     * two need viewer mode and the storage permission.
     */
    public void obtainAllIssues() {

        get_remote_issues();

        if (AppUtilities.getIsViewer(getApplicationContext()) && (permissionToReadAndWriteExternally))
            get_local_issues();

        obtainSingleIssue();
    }

    /**
     * In viewer mode with permission, entries in the expansion folder are listed the same way as
     * local issues, getting negative ids.
     */
    public void obtainSingleIssue() {
        if (AppUtilities.getIsViewer(this) && permissionToReadAndWriteExternally) {
            get_local_issues_from_folder(ExpansionFilesUtils.getUnzippedFolder(this));
        }
    }

    /**
     * Headers are added in a fixed order when the social feed has posts: index 0 spacer, 1
     * recent-posts title, 2 feed, 3 recent-magazines title. hideShowRecentPosts and showLanguages
     * fetch the headers by these indexes. Without posts only the spacer is added.
     */
    public HeaderGridView create_grid_view(final DrawerLayout drawerLayout, FrameLayout parent) {

        final HeaderGridView grid = (HeaderGridView) parent.findViewById(R.id.grid_id);

        // Starts the logo state from the current scroll position; positions past 1 mean the logo
        // is considered hidden.
        showAnimationLogo = grid.getFirstVisiblePosition() > 1;

        // Both scroll callbacks re-evaluate the same condition; tryToShowHideLogo ignores calls
        // that do not change the state, so repeated events start no extra animations.
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                tryToShowHideLogo(drawerLayout, grid.getFirstVisiblePosition() > 1);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                tryToShowHideLogo(drawerLayout, grid.getFirstVisiblePosition() > 1);
            }
        });

        grid.setOnItemClickListener(null);

        // if there are any posts, we should show the frame
        boolean anyPosts = SocialMediaUtilities.hasFeed(SocialMediaUtilities.getFeedFromSocialMedia(this));
        if (anyPosts) {
            LinearLayout spaceHeader = createSpace();
            spaceHeader.setVisibility(View.VISIBLE);
            grid.addHeaderView(spaceHeader);

            // there are some posts
            LinearLayout layoutRecentPost = createRecentPosts();
            grid.addHeaderView(layoutRecentPost);

            FeedView feedView = createFeedView(getFeedLanguage(language));
            feedView.setId(R.id.header_view);
            grid.addHeaderView(feedView);

            LinearLayout layoutRecentMagazines = createRecentIssues();
            grid.addHeaderView(layoutRecentMagazines);

            // The spacer stays visible either way; the "nav_show_feed" toggle decides whether the
            // feed and both titles are shown or collapsed with GONE.
            if (((ToggleMenuItem) allDrawerOptions.getSettingsItem("nav_show_feed")).optionSelected) {
                spaceHeader.setVisibility(View.VISIBLE);
                feedView.setVisibility(View.VISIBLE);
                layoutRecentPost.setVisibility(View.VISIBLE);
                layoutRecentMagazines.setVisibility(View.VISIBLE);
            } else { //feed not selected, so we have to hide it too.
                spaceHeader.setVisibility(View.VISIBLE);
                feedView.setVisibility(View.GONE);
                layoutRecentPost.setVisibility(View.GONE);
                layoutRecentMagazines.setVisibility(View.GONE);
            }
        } else {
            LinearLayout spaceHeader = createSpace();
            spaceHeader.setVisibility(View.VISIBLE);
            grid.addHeaderView(spaceHeader);
        }

        int horizontalSpaceDimension = getResources().getDimensionPixelSize(R.dimen.grid_column_space);

        grid.setHorizontalSpacing(horizontalSpaceDimension);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // With no issues no adapter is created, so the adapter field stays unset; onRefresh checks
        // it for null before use.
        if (all_issues.size() == 0) {
            Toast.makeText(parent.getContext(), "There is no internet.", Toast.LENGTH_LONG).show();
            return grid;
        }
        // The adapter receives the screen width, the column count from resources and the same
        // spacing given to the grid, and with these it sizes each tile.
        adapter = new GridListAdapter(this, all_issues, absolutScreenWidth, getResources().getInteger(R.integer.grid_num_columns), horizontalSpaceDimension, language, true);

        grid.setAdapter(adapter);
        // Filtering with an empty string applies the adapter's own rules, such as the current
        // language, before the first display.
        if (adapter.getFilter() != null) {
            adapter.getFilter().filter("");
        }
        return grid;
    }

    /**
     * Animates the top-bar logo only when the requested state differs from showAnimationLogo.
     * toShow true fades the logo from opaque to clear over 500 ms with acceleration and then sets
     * it GONE; false fades it in over 100 ms and then sets it VISIBLE. Example: scrolling so the
     * first visible position is 2 passes true, and if the state was false the logo fades out.
     */
    public void tryToShowHideLogo(final DrawerLayout drawerLayout, boolean toShow) {
        final View logoTopBar = drawerLayout.findViewById(R.id.menu_top_bar);
        if ((logoTopBar != null) && (showAnimationLogo != toShow)) {
            if (toShow) {
                // The state is stored before the animation starts, so scroll events arriving
                // during the 500 ms fade do not start it again.
                showAnimationLogo = toShow;
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(500);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        logoTopBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                logoTopBar.startAnimation(animation);
            } else {
                showAnimationLogo = toShow;
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(100);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        logoTopBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                logoTopBar.startAnimation(animation);
            }
        }
    }

    /**
     * Inflates the recent-posts title row and sets its text, shown in capitals.
     */
    public LinearLayout createRecentPosts() {

        LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.recent_posts_layout, null);
        parent.setOrientation(LinearLayout.HORIZONTAL);

        RegularTextView textViewHeader = (RegularTextView) parent.findViewById(R.id.recent_post_txt);
        textViewHeader.setText(getResources().getString(R.string.menu_recent_posts));
        textViewHeader.setAllCaps(true);
        return parent;
    }

    /**
     * Builds the social feed header for a feed language code from getFeedLanguage; clipping is
     * turned off on the view and its padding so children may draw outside its bounds.
     */
    public FeedView createFeedView(String language) {
        FeedView feedView = new FeedView(this, language);
        feedView.instantiate(feedInputs, false);
        feedView.setClipChildren(false);
        feedView.setClipToPadding(false);
        return feedView;
    }

    /**
     * Uses the same text view id as the recent-posts row, but in a different layout and with the
     * recent-magazines string.
     */
    public LinearLayout createRecentIssues() {

        LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.recent_magazines_layout, null);
        parent.setOrientation(LinearLayout.HORIZONTAL);

        RegularTextView textViewHeader = (RegularTextView) parent.findViewById(R.id.recent_post_txt);
        textViewHeader.setText(getResources().getString(R.string.menu_recent_magazines));
        textViewHeader.setAllCaps(true);

        return parent;
    }

    /**
     * An empty spacer whose top and left margins come from dimension resources; as the first
     * header it pushes the grid content down.
     */
    public LinearLayout createSpace() {
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.HORIZONTAL);

        View spaceLayout = new View(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.feed_layout_height_top);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.feed_layout_shadow);

        parent.addView(spaceLayout, layoutParams);
        return parent;
    }

    /**
     * The grid lookup gives null when no newsstand layout was set, as in single-issue mode; the
     * handlers that refresh the grid skip that step when single-issue mode is on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HeaderGridView grid = (HeaderGridView) findViewById(R.id.grid_id);
        switch (requestCode) {
            case RETURNED_FROM_INSTALL:
                dealWithReturnFromInstall(grid, resultCode, data);
                break;

            case RETURNED_FROM_DOWNLOAD:
                dealWithReturnFromDownload(grid, resultCode, data);
                break;

            case RETURNED_FROM_INSTALL_LOCAL:
                dealWithReturnFromInstallLocal(grid, resultCode, data);
                break;

            case RETURNED_FROM_INSTALL_PREVIEW:
                dealWithReturnFromInstallPreview(grid, resultCode, data);
                break;

            case RETURNED_FROM_PREVIEW:
                dealWithReturnFromPreview(grid, resultCode, data);
                break;
            case RETURNED_FROM_INSTALL_EXPANSION:
                dealWithReturnFromInstallExpansionFiles(grid, resultCode, data);
                break;
            case RETURNED_FROM_DOWNLOAD_EXPANSION:
                dealWithReturnFromDownloadExpansion(grid, resultCode, data);
                break;
            case RETURNED_FROM_OPTIMIZATION:
                dealWithReturnFromOptimization(grid, requestCode, data);
                break;
            case RETURNED_FROM_OPEN_MAG:
                dealWithReturnFromOpenMag(grid, resultCode, data);
                break;
            case RETURNED_FROM_OPEN_MAG_PREVIEW:
                dealWithReturnFromOpenMagPreview(grid, resultCode, data);
                break;

            default:
        }
        // When billing is on, every result is also offered to the billing helper, whatever request
        // code it carries.
        if (AppUtilities.hasBilling(this)) {
            requestBilling(requestCode, resultCode, data);
        }
    }

    public void requestBilling(int requestCode, int resultCode, Intent data) {
        if (billing.mHelper == null) return;
        // Pass on the activity result to the helper for handling
        if (!billing.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Creates a new list rather than clearing the old one, so an adapter holding the previous list
     * keeps its old contents until setNewInfo is called.
     */
    public void get_remote_issues() {
        // obtain the issues of all magazines
        all_issues = new ArrayList<>();
        if (obtained_magazines != null) {
            for (Magazine mag : obtained_magazines) {
                for (Issue issue : mag.issue_list) {
                    all_issues.add(issue);
                }
            }
        }

    }

    /**
     * Creates the preview folder when it is absent, so the scan below works on a first run.
     */
    public void get_local_issues() {
        if (AppUtilities.getIsViewer(this)) {
            File dpFolder = new File(externalStorage, Constants.PREVIEW_FOLDER);
            FileUtils.createFolder(dpFolder);
            get_local_issues_from_folder(dpFolder);
        }
    }

    /**
     * Each entry of the folder becomes one local issue, except macOS metadata entries, .txt files
     * and the preview zip. Ids are negative list sizes taken at the moment of adding: after 5
     * remote issues the first local issue gets "-5" and the next "-6".
     */
    public void get_local_issues_from_folder(File folderToExplore) {
        if (folderToExplore.exists()) {
            File[] local_issues = folderToExplore.listFiles();
            if (local_issues != null) {
                for (File file : local_issues) {// each file is an issue

                    if ((file.getName().equals(Constants.MAC_OSX_FOLDER)) || (file.getName().equals(Constants.MAC_DS_STORE_FOLDER))) {
                        continue;
                    }

                    // text files are not issues
                    if (FileUtils.getExtension(file).equals("txt"))
                        continue;

                    // An entry whose name occurs within the preview zip name is not listed; only a
                    // fresh PreviewIssue is set up.
                    if (Constants.TMP_PREVIEW_ZIP_NAME.contains(file.getName())) {
                        previewIssue = new PreviewIssue();
                    } else {
                        LocalIssue localIssue = LocalIssue.createIssueFromFile(file);
                        localIssue.issue_id = Integer.toString(-all_issues.size());
                        all_issues.add(localIssue);
                    }
                }
            }
        }
    }

    /**
     * Returns true at once when the permission is already granted. Otherwise it asks and returns
     * false, and the caller must leave the rest of its work to onRequestPermissionsResult.
     */
    public boolean requestPermissionToWrite() {
        boolean isAlreadyAccepted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!isAlreadyAccepted) {
            // request permission to access storage
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
            return false;
        } else {
            permissionToReadAndWriteExternally = true;
            return true;
        }
    }

    /**
     * A cancelled prompt gives an empty grantResults array and is treated as a denial. The screen
     * is built either way; without permission no timer runs and no local issues are listed.
     * Billing is set up here only in newsstand mode, because single-issue mode did so before
     * asking.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionToReadAndWriteExternally = true;
                } else {
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot be used to preview documents. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                    permissionToReadAndWriteExternally = false;
                }
                if (AppUtilities.getIsSingleIssue(this)) {
                    showSingleIssue();
                } else {
                    if (permissionToReadAndWriteExternally)
                        setTemporalFileListener();
                    if (AppUtilities.hasBilling(this)) {
                        billing = new Billing();
                        billing.initInAppPurchase(this);
                    }
                    showNewsstand();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Cancelling playTask stops further ticks from this activity, so the handler is no longer
     * reached through it; the static timer reference is left as it is.
     */
    @Override
    public void onDestroy() {
        first_magazine = null;
        if (AppUtilities.hasBilling(this)) {
            destroyBilling();
        }
        ViewUtils.clearCache();
        if (playTask != null)
            playTask.cancel();
        super.onDestroy();
    }

    /**
     * Disposes the in-app billing helper if one was created and then drops the reference, so
     * requestBilling returns early afterwards.
     */
    public void destroyBilling() {
        if (billing.mHelper != null)
            billing.mHelper.dispose();
        billing.mHelper = null;
    }


    /**
     * DownloadActivity receives the issue and both target folders; its result comes back with the
     * given code, and for RETURNED_FROM_DOWNLOAD it leads to an unzip.
     */
    public void do_download(Issue issue, int RETURNED_CODE) {
        Intent intent = new Intent(MenuActivity.this, DownloadActivity.class);
        intent.putExtra("issue", issue);
        intent.putExtra("saveFolderName", issue.getIssueFolderPath(this));
        intent.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));
        startActivityForResult(intent, RETURNED_CODE);
    }

    /**
     * The alreadyInstalling flag is set before the UnzipIssue activity starts, which keeps
     * showSingleIssue from launching a second install.
     */
    public void do_install(Issue issue, int RETURNED_CODE) {
        AppUtilities.alreadyInstalling = true;
        Intent intent = new Intent(MenuActivity.this, UnzipIssue.class);
        intent.putExtra("issue", issue);
        intent.putExtra("zipFileName", issue.getIssueZipPath(this));
        intent.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));
        startActivityForResult(intent, RETURNED_CODE);
    }

    /**
     * Uses UnzipFile, not UnzipIssue, and does not touch alreadyInstalling.
     */
    public void do_unzip(Issue issue, int RETURNED_CODE) {
        Intent intent = new Intent(MenuActivity.this, UnzipFile.class);
        intent.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));
        intent.putExtra("zipFileName", issue.getIssueZipPath(this));
        intent.putExtra("issue", issue);
        startActivityForResult(intent, RETURNED_CODE);
    }

    /**
     * Starts UnzipFile with the issue's zip and unzip paths; the result is requested with
     * RETURNED_FROM_INSTALL.
     */
    public void do_install_remote(Issue issue, int RETURNED_CODE) {
        Intent intent = new Intent(MenuActivity.this, UnzipFile.class);
        intent.putExtra("issue", issue);
        intent.putExtra("zipFileName", issue.getIssueZipPath(this));
        intent.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));
        startActivityForResult(intent, RETURNED_FROM_INSTALL);
    }

    /**
     * The tile and image dimensions are forwarded as float extras; a successful result returns as
     * RETURNED_FROM_PREVIEW, whose handler goes on to download_issue.
     */
    public void do_preview(Issue issue, float tileWidth, float tileHeight, float imageWidth, float imageHeight, float cardViewMargin) {
        Intent intent = new Intent(MenuActivity.this, PreviewActivity.class);
        intent.putExtra("issue", issue);
        intent.putExtra("tileWidth", tileWidth);
        intent.putExtra("tileHeight", tileHeight);
        intent.putExtra("imageWidth", imageWidth);
        intent.putExtra("imageHeight", imageHeight);
        intent.putExtra("cardViewPadding", cardViewMargin);
        intent.putExtra("saveFolderName", issue.getIssueFolderPath(this));
        intent.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));
        startActivityForResult(intent, RETURNED_FROM_PREVIEW);
    }

    /**
     * OptimizeFolders receives the paths as a string list extra.
     */
    public void do_optimize(ArrayList<String> foldersToDelete) {
        Intent intent = new Intent(MenuActivity.this, OptimizeFolders.class);
        intent.putStringArrayListExtra("foldersToDelete", foldersToDelete);
        startActivityForResult(intent, RETURNED_FROM_OPTIMIZATION);
    }

    /**
     * With billing on, the purchase flow runs first and downloads only through callback when the
     * purchase succeeds; otherwise the download starts directly.
     */
    public void download_issue(final Context context, final Issue issue) {
        if (AppUtilities.hasBilling(this)) {
            billing.onBuyIssueButtonClicked(issue, context, this);
        } else {
            do_download(issue, RETURNED_FROM_DOWNLOAD);
        }
    }

    /**
     * Called by Billing once a purchase attempt ends; an unsuccessful attempt does nothing.
     */
    @Override
    public void callback(boolean isPurchased, Issue issue) {
        if (isPurchased)
            do_download(issue, RETURNED_FROM_DOWNLOAD);
    }

    /**
     * Local issues never prompt. For a remote issue with a pending update, yes deletes the current
     * files and downloads again, and no opens the copy already on disk.
     */
    public void tryToOpenIssue(final Issue issue) {
        boolean hasUpdate = new SharedPrefUtils(this).thereIsAnIssueUpdate(issue);
        if (hasUpdate && !(issue instanceof LocalIssue)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_new_issue_versiona_available);
            builder.setPositiveButton(R.string.dialog_yes_download_version, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteIssue(issue);
                    do_download(issue, RETURNED_FROM_DOWNLOAD);
                }
            });
            builder.setNegativeButton(R.string.dialog_no_download_version, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openMag(issue.getUnzippedFolderPath(MenuActivity.this), issue, RETURNED_FROM_OPEN_MAG);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            openMag(issue.getUnzippedFolderPath(this), issue, RETURNED_FROM_OPEN_MAG);
        }
    }

    /**
     * Works out the folder the reader should open. For a remote issue it is the first entry not
     * named as macOS metadata, in listFiles order, which is not guaranteed. For a local issue that
     * carries the unzipped marker file, or in single-issue mode, it is the first real subfolder,
     * and when that folder holds a subfolder named after the device type, the first real entry
     * inside that. The title is then set from the chosen folder's name.
     */
    private void openMag(String magazinePath, Issue issue, int RETURNED_CODE) {
        String magazineFullPath = magazinePath;
        if (!(issue instanceof LocalIssue)) {
            for (File file : new File(magazinePath).listFiles()) {
                if (!file.getName().equals(Constants.MAC_OSX_FOLDER)) {
                    magazineFullPath = file.getPath();
                    break;
                }
            }


        } else {
            // here, we might have a local issue with a normal format:
            File path = new File(magazinePath);
            if ((new File(path.getPath(), Constants.UNZIPPED_INDICATOR_FILE_NAME).exists()) || (AppUtilities.getIsSingleIssue(this))) {
                for (File folder : new File(magazinePath).listFiles()) {
                    if (folder.getName().equals(Constants.MAC_OSX_FOLDER))
                        continue;

                    if (folder.getName().equals(Constants.UNZIPPED_INDICATOR_FILE_NAME))
                        continue;

                    if (folder.getName().equals(Constants.MAC_DS_STORE_FOLDER))
                        continue;

                    ArrayList<String> fileNames = new ArrayList<>(Arrays.asList(folder.list()));

                    // Example: with magazinePath/Issue1/androidMobile/Issue1_mobile on an
                    // "androidMobile" device, the path ends at Issue1_mobile and that becomes the
                    // title.
                    if (fileNames.contains(AppUtilities.getDevice(this))) {
                        File specificFile = new File(folder.toString() + "/" + AppUtilities.getDevice(this));
                        folder = specificFile; // let's load the specfic file.
                        for (File fileInside : specificFile.listFiles()) {
                            if (fileInside.getName().equals(Constants.MAC_OSX_FOLDER))
                                continue;

                            if (fileInside.getName().equals(Constants.MAC_DS_STORE_FOLDER))
                                continue;
                            folder = fileInside;
                            break; // we're not actually break-ing outside the for loop
                        }
                    }
                    issue.title = folder.getName();
                    magazineFullPath = folder.getPath();
                    break;
                }
            }

        }
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_KEY_URL, magazineFullPath);
        bundle.putString("magName", issue.title);
        bundle.putString("magSummary", issue.summary);
        SharedPrefUtils spu = new SharedPrefUtils(this);
        bundle.putInt(Constants.INTENT_KEY_LATEST_INDEX, spu.getLatestIssueIndex(issue));
        bundle.putString("issueId", issue.issue_id); // for analytics
        bundle.putString(Constants.INTENT_KEY_ISSUE_TITLE, issue.title); // for analytics
        // A missing summary page is passed as page 0.
        bundle.putInt(Constants.INTENT_KEY_SUMMARY_PAGE, Integer.valueOf(issue.summary_page == null ? "0" : issue.summary_page));
        Intent intent = new Intent(MenuActivity.this, ParserActivity.class);
        // if the parent is another one, but we want to reopen this one, then close it
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        // Added after setFlags, so FLAG_ACTIVITY_CLEAR_TOP stays set alongside no-animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, RETURNED_CODE);
        // In single-issue mode the menu has no screen of its own, so it finishes once the reader
        // has started.
        if (AppUtilities.getIsSingleIssue(this)) {
            finish();
        }
        // A failure while recording the view is caught, so it cannot disturb the reader that has
        // already been started.
        try {

            statistics.issueViewed(issue.title);
        } catch (Exception e) {
            System.out.println("The magazine could not be opened");
            e.printStackTrace();
        }
    }

    /**
     * Files are deleted before the downloaded flag is cleared. Local issues are also removed from
     * all_issues, while remote issues stay listed as not downloaded. Single-issue mode has no grid
     * to refresh.
     */
    public void deleteIssue(final Issue issue) {
        HeaderGridView headerGridView = (HeaderGridView) findViewById(R.id.grid_id);
        (new FileUtils(this)).deleteFiles(new File(issue.getUnzippedFolderPath(this)));
        new SharedPrefUtils(this).removeIssueFromSharedPreferences(issue);
        if (issue instanceof LocalIssue) {
            all_issues.remove(issue);
            // The adapter is given the shortened list before the grid is notified, so the removed
            // tile disappears.
            adapter.setNewInfo(all_issues);
            // notify changed dataset of the grid view
            updateGridData(headerGridView);
        } else if (headerGridView != null) {
            updateGridData(headerGridView);
        }
    }

    /**
     * Asks for confirmation first; the negative button has no listener and only dismisses the
     * dialog.
     */
    public void tryToDeleteIssue(final Issue issue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_are_you_sure_delete);

        builder.setPositiveButton(R.string.dialog_support_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteIssue(issue);
            }
        });

        builder.setNegativeButton(R.string.dialog_support_no, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the same confirmation as tryToDeleteIssue, and a yes deletes the one issue passed in.
     */
    public void tryToDeleteAllIssues(final Issue issue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_are_you_sure_delete);

        builder.setPositiveButton(R.string.dialog_support_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteIssue(issue);
            }
        });

        builder.setNegativeButton(R.string.dialog_support_no, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * HeaderGridView wraps the real adapter in a HeaderViewGridAdapter. Both are notified, so the
     * tiles and the wrapper's combined count of headers and items update together. The grid must
     * already have an adapter for the casts to succeed.
     */
    public void updateGridData(HeaderGridView grid) {
        HeaderGridView.HeaderViewGridAdapter headerViewGridAdapter = (HeaderGridView.HeaderViewGridAdapter) grid.getAdapter();
        GridListAdapter theAdapter = (GridListAdapter) headerViewGridAdapter.getWrappedAdapter();
        theAdapter.notifyDataSetChanged();
        headerViewGridAdapter.notifyDataSetChanged();
    }

    public void eraseAll() {
    }

    ////////////////////////////////////////////
    // create info files, e.g. one that tells us
    // that we have finished the unzip process
    ////////////
    public void create_info_file(Context context, String saveFolderName, String fileName, String noteHeader) {
        FileUtils.generateNoteOnSD(context, saveFolderName, fileName, noteHeader);
    }

    ///////////////////////////////////////////////
    // Return From download
    ///////////////////////////////////////////////
    public void dealWithReturnFromDownload(HeaderGridView grid, int returnCode, Intent data) {
        Bundle bundle = data.getExtras();
        int cause = (int) bundle.get("cause");
        Issue issue = bundle.getParcelable("issue");
        if (returnCode == RESULT_OK) {
            do_unzip(issue, RETURNED_FROM_INSTALL);

            if (!AppUtilities.getIsSingleIssue(this)) {
                updateGridData(grid);
            }
        }
        if (returnCode == RESULT_CANCELED) {
            if (cause == DownloadActivity.CAUSE_NO_INTERNET) {
                Toast.makeText(this, getResources().getString(R.string.dialog_no_internet_connection), Toast.LENGTH_SHORT).show();
            } else if (cause == DownloadActivity.NO_SPACE_DOWNLOAD_CANCELLED) {
                new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme)
                        .setTitle(getResources().getString(R.string.dialog_warning))
                        .setMessage(getResources().getString(R.string.dialog_download_cancelled))
                        .setPositiveButton(getResources().getString(R.string.dialog_okay), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

            // delete files that had been downloaded
            (new FileUtils(this)).deleteFiles(new File(issue.getUnzippedFolderPath(this)));
        }
    }

    ///////////////////////////////////////////////
    // Return From download of expansion files
    ///////////////////////////////////////////////
    public void dealWithReturnFromDownloadExpansion(HeaderGridView grid, int returnCode, Intent data) {
        Bundle bundle = data.getExtras();
        int cause = (int) bundle.get("cause");
        Issue issue = bundle.getParcelable("issue");
        if (returnCode == RESULT_OK) {
            issue.name = new File(issue.url).getName();
            do_install(issue, RETURNED_FROM_INSTALL_EXPANSION);
            if (!AppUtilities.getIsSingleIssue(this)) {
                updateGridData(grid);
            }
        }
        if (returnCode == RESULT_CANCELED) {
            if (cause == DownloadActivity.CAUSE_NO_INTERNET) {
                Toast.makeText(this, getResources().getString(R.string.dialog_no_internet_connection), Toast.LENGTH_SHORT).show();
            } else if (cause == DownloadActivity.NO_SPACE_DOWNLOAD_CANCELLED) {
                new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme)
                        .setTitle(getResources().getString(R.string.dialog_warning))
                        .setMessage(getResources().getString(R.string.dialog_download_cancelled))
                        .setPositiveButton(getResources().getString(R.string.dialog_okay), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            // delete files that had been downloaded
            (new FileUtils(this)).deleteFiles(new File(issue.getUnzippedFolderPath(this)));
        }
    }

    ///////////////////////////////////////////////
    // Return From install of a local issue
    ///////////////////////////////////////////////
    public void dealWithReturnFromInstallLocal(HeaderGridView grid, int returnCode, Intent data) {
        Bundle bundle = data.getExtras();
        if ((Boolean) bundle.get("result")) {
            // resulted was a success
            // rename folder to unzipped:
            LocalIssue localIssue = bundle.getParcelable("issue");
            localIssue.url = FileUtils.getPathWithoutExtension(new File(localIssue.url)).getPath();
            create_info_file(this, localIssue.getIssueFolderPath(this), Constants.UNZIPPED_INDICATOR_FILE_NAME, "isUnzippedFile");
            Issue.create_local_issue_from_folder(localIssue, new File(localIssue.url));
            for (Issue issue : all_issues) {
                if (issue.issue_id.equals(localIssue.issue_id)) {
                    int index = all_issues.indexOf(issue);
                    all_issues.set(index, localIssue);
                    break;
                }
            }
            adapter.setNewInfo(all_issues);
            updateGridData(grid);
            statistics.issueDownloaded(localIssue.title);
        }
    }

    /**
     * The grid is refreshed whether or not the unzip succeeded, so the tile leaves any in-progress
     * look; only success is recorded in the statistics.
     */
    public void dealWithReturnFromInstall(HeaderGridView grid, int returnCode, Intent data) {
        Bundle bundle = data.getExtras();
        if ((Boolean) bundle.get("result")) {
            Issue issue = bundle.getParcelable("issue");
            updateGridData(grid);
            statistics.issueDownloaded(issue.title);
        } else {
            updateGridData(grid);
        }
    }

    /**
     * After installing a dropped preview, the issue is opened with RETURNED_FROM_OPEN_MAG_PREVIEW.
     * Deleting the flag file afterwards keeps the timer, once back in LISTEN, from installing the
     * same preview again.
     */
    public void dealWithReturnFromInstallPreview(HeaderGridView grid, int returnCode, Intent data) {
        Bundle bundle = data.getExtras();
        if ((Boolean) bundle.get("result")) {
            // resulted was a success
            // rename folder to unzipped:
            LocalIssue previewIssue = bundle.getParcelable("issue");
            previewIssue.url = FileUtils.getPathWithoutExtension(new File(previewIssue.url)).getPath();
            create_info_file(this, previewIssue.getIssueFolderPath(this), Constants.UNZIPPED_INDICATOR_FILE_NAME, "isUnzippedFile");
            Issue.create_local_issue_from_folder(previewIssue, new File(previewIssue.url));
            openMag(previewIssue.getUnzippedFolderPath(this), previewIssue, RETURNED_FROM_OPEN_MAG_PREVIEW);
            (new FileUtils(this)).deleteFiles(new File(tmpPrevFolder, Constants.TMP_PREVIEW_FILE));
        }
    }

    ///////////////////////////////////////////////
    // Return From optimization
    // (just in case there is something extra to be done).
    ///////////////////////////////////////////////
    public void dealWithReturnFromOptimization(HeaderGridView grid, int returnCode, Intent data) {
        preProcessFromSharedPreferences();
        updateGridData(grid);
    }

    public void dealWithReturnFromOpenMag(HeaderGridView grid, int returnCode, Intent data) {
        preProcessFromSharedPreferences(); // make sure that the issues marked as downloaded really exist
    }

    /**
     * deleteIssue may throw, for instance when previewIssue is null. The exception is caught so
     * the reset below always runs. Going back to DIALOG_LISTEN resumes watching for previews.
     */
    public void dealWithReturnFromOpenMagPreview(HeaderGridView grid, int returnCode, Intent data) {
        try {
            deleteIssue(previewIssue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewIssue = null;
        CURRENT_DIALOG = DIALOG_LISTEN;
    }

    ///////////////////////////////////////////////
    // Return From install of expansion files
    ///////////////////////////////////////////////
    public void dealWithReturnFromInstallExpansionFiles(HeaderGridView grid, int returnCode, Intent data) {
        // A cancelled install deletes the issue's files and retries.
        // Any other code counts as success. Both paths re-run showSingleIssue.
        Bundle bundle = data.getExtras();
        if (returnCode == RESULT_CANCELED) {
            Issue issue = bundle.getParcelable("issue");
            issue.url = FileUtils.getPathWithoutExtension(new File(issue.url)).getPath();
            // In single-issue mode no grid exists, and deleteIssue then only removes the files and
            // the stored flag before showSingleIssue tries again.
            deleteIssue(issue);
            showSingleIssue();
        } else { // resulted was a success
            Issue issue = bundle.getParcelable("issue");// rename folder to unzipped:
            issue.url = FileUtils.getPathWithoutExtension(new File(issue.url)).getPath();
            showSingleIssue();
        }
    }

    ///////////////////////////////////////////////
    // Return From preview
    ///////////////////////////////////////////////
    public void dealWithReturnFromPreview(HeaderGridView grid, int returnCode, Intent data) {
        Bundle bundle = data.getExtras();
        if ((Boolean) bundle.get("result")) {
            Issue previewIssue = bundle.getParcelable("issue");
            updateGridData(grid);
            // continue download
            download_issue(this, previewIssue);
        }
    }

    /**
     * True only for portrait; landscape and undefined orientations give false.
     */
    public boolean isVertical() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    //////////////////////////
    // PAUSE, RESUME, STOP
    //////////////////////////
    @Override
    protected void onPause() {
        CURRENT_DIALOG = DIALOG_PAUSE;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Returning to the screen resumes watching for previews and hides the bottom bar again;
        // the drawer is shut without animation when the layout exists.
        CURRENT_DIALOG = DIALOG_LISTEN;
        DeviceUtils.removeBottomBar(this);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.menu_framelayout);
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.START, false);

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    ///////////////////////
    // ACTION TO OPEN IF ITEM CLICKED
    public void onNavigationDrawerItemSelected(String navigationItemName) {
        final AllDrawerOptions allDrawerOptions = AllDrawerOptions.getInstance(this, AppUtilities.getIsViewer(this), all_issues);
        if (allDrawerOptions.getSocialNetworkHashMap().containsKey(navigationItemName)) { // it's one of the social media channels
            SocialMedia socialMedia = allDrawerOptions.getSocialNetworkHashMap().get(navigationItemName);
            try {
                startActivity(socialMedia.getOpenSocialNetworkIntent(this));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.alert_social_media_not_working), Toast.LENGTH_LONG).show();
            }
        } else if (allDrawerOptions.getSettingsItemHashMap().containsKey(navigationItemName)) {
            SettingsItem settingsItem = allDrawerOptions.getSettingsItemHashMap().get(navigationItemName);

            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.menu_framelayout);
            if (settingsItem instanceof ToggleMenuItem) {
                try {
                    View toggleItem = viewGroup.findViewById(settingsItem.id);
                    settingsItem.settingsItem(this, ((SwitchCompat) toggleItem.findViewById(R.id.preference_item_toggle)).isChecked());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (settingsItem.isIntent) {
                try {
                    Intent socialMediaIntent = settingsItem.getOpenSocialNetworkIntent(this);
                    if (socialMediaIntent != null) {
                        startActivity(socialMediaIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.alert_social_media_not_working), Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    settingsItem.settingsItem(this, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    ///////////////////////////////////
    // get the first issue of the list
    public Issue getLatestIssue() {
        return all_issues.get(0);
    }

    /**
     * Sets the adapter's manual flag and re-filters with an empty string, so the grid is rebuilt
     * with the flag applied.
     */
    public void hideShowManual(boolean show) {
        if (show) {
            adapter.setManual(true);
            if (adapter.getFilter() != null)
                adapter.getFilter().filter("");
        } else {
            adapter.setManual(false);
            if (adapter.getFilter() != null)
                adapter.getFilter().filter("");
        }
    }

    /**
     * Header indexes 1 to 3 match the order in create_grid_view: recent-posts title, feed,
     * recent-magazines title. The spacer at index 0 is not touched. Each view is checked for null
     * before its visibility is changed.
     */
    public void hideShowRecentPosts(boolean show) {
        HeaderGridView grid = (HeaderGridView) findViewById(R.id.grid_id);
        final LinearLayout recentPosts = (LinearLayout) grid.getHeaderView(1);
        final FeedView feedView = (FeedView) grid.getHeaderView(2);
        final LinearLayout recentMags = (LinearLayout) grid.getHeaderView(3);

        if (feedView != null) {
            feedView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (recentPosts != null) {
            recentPosts.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (recentMags != null) {
            recentMags.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        grid.invalidateViews();
    }

    ///////////////////////////////////
    // language selection dialog
    ///////////////////////////////////
    public void showLanguages() {
        final ArrayList<String> langNames;
        ArrayList<Language> languages;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nav_languages));

        // ask here which languages this customer offers:
        languages = Language.getLanguages(all_issues);

        // obtain all the names of the languages:
        langNames = new ArrayList<>();
        for (Language language : languages) {
            langNames.add(language.name);
        }

        int selectedLang = langNames.indexOf(language);

        // set items to show the dialog:
        builder.setSingleChoiceItems(langNames.toArray(new String[0]), selectedLang, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                /*
                  Here is where the effect of actually showing:
                  only the selected languages will be shown
                 */
                MenuActivity.feedInputs = new ArrayList<>();

                // String.valueOf turns a null language into the text "null", so the comparison
                // below never meets null.
                final String previousLanguage = String.valueOf(language);
                language = langNames.get(item);

                // filter adapter and feed view:
                adapter.setLanguage(MenuActivity.this, language);
                adapter.getFilter().filter("");
                // The feed is reloaded only when the feed code changes. Example: going from
                // English to French, with feeds for "en" and "fr", reloads it; going between two
                // languages that both map to "default" does not.
                if ((language == null) || (!getFeedLanguage(language)
                        .equals(getFeedLanguage(previousLanguage)))) {
                    HeaderGridView grid = (HeaderGridView) findViewById(R.id.grid_id);
                    FeedView feedView = (FeedView) grid.getHeaderView(2);

                    if (feedView != null) {
                        feedView.setLanguage(getFeedLanguage(language));
                        feedView.instantiate(feedInputs, true);
                    }
                }

                // The grid is notified after the new language is set and the empty filter has been
                // applied.
                adapter.notifyDataSetChanged();

                dialog.dismiss();
            }
        });
        // setting cancel button:
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /*
     *  use the device language (English, Spanish, French or German) if it is offered, otherwise the first one;
     *  other device languages show all
     */
    public String getLanguages(String defaultLang, ArrayList<Language> languages) {
        if ((languages == null) || (languages.size() == 0))
            return "";
        switch (defaultLang) {
            case "en":
                if (Language.containsLanguage("English", languages)) {
                    return "English";
                } else {
                    return languages.get(0).name; // first tab is default
                }
            case "es":
                if (Language.containsLanguage("Spanish", languages)) {
                    return "Spanish";
                } else {
                    return languages.get(0).name; // first tab is default
                }
            case "fr":
                if (Language.containsLanguage("French", languages)) {
                    return "French";
                } else {
                    return languages.get(0).name; // first tab is default
                }
            case "de":
                if (Language.containsLanguage("German", languages)) {
                    return "German";
                } else {
                    return languages.get(0).name; // first tab is default
                }
            default:
                return Language.ALL_LANGUAGE;
        }
    }

    /**
     * Maps a language name to a two-letter feed code, and returns that code only if the app's feed
     * map has an entry for it. Example: "German" with feeds only for "en" and "fr" returns
     * "default", as does null or any name not in the switch.
     */
    public String getFeedLanguage(final String language) {
        if (language == null)
            return "default";
        String feedLang;
        HashMap<String, String> feedUrls = AppUtilities.getRssFeedLanguages(this);

        switch (language) {
            case "English":
                feedLang = "en";
                break;
            case "French":
                feedLang = "fr";
                break;
            case "Spanish":
                feedLang = "es";
                break;
            case "German":
                feedLang = "de";
                break;
            default:
                feedLang = "default";
        }
        if (feedUrls.containsKey(feedLang)) {
            return feedLang;
        } else {
            return "default";
        }
    }
}
