/*
 * Opens a parsed magazine issue as a ViewPager of ArticleFragment pages and remembers the last
 * page read. onCreate shows a placeholder image, reads the issue extras and runs MagazineParser on
 * the file at the URL extra; its callbacks store the article and miniature maps and build one
 * fragment per article of the "default" orientation before instantiateViewPager replaces the
 * content view. In viewer mode, once write permission is held, a Timer ticks every second into a
 * main-thread handler, which closes the activity when the preview file appears. onDestroy
 * deactivates the visible page, destroys its neighbours and saves the page index for the issue.
 */
package com.quavomex.buttonview.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.buttonview.auxclasses.TopBarClass;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.customviews.ArticleScrollView;
import com.quavomex.buttonview.fragments.ArticleFragment;
import com.quavomex.buttonview.parser.MagazineParser;
import com.quavomex.buttonview.utils.AppUtilities;
import com.quavomex.buttonview.utils.DeviceUtils;
import com.quavomex.buttonview.utils.SharedPrefUtils;
import com.quavomex.buttonview.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class InterpreterActivity extends MyFragmentActivity{
	/**
	 * Layout returned by instantiateViewPager; it replaces the placeholder image as the content
	 * view and holds the pager with id R.id.pager.
	 */
	FrameLayout viewpager_template;
	public String issueTitle;
	public String issueId;
	public int indexPage;
	public String urlString;
	public ArrayList<ArticleFragment> articleFragments;
	public Float splashPageHeight;

	public HashMap<String, ArrayList<Article>> articles;
	public HashMap<String, ArrayList<String>> miniatureDirs;

	/**
	 * Read from AppUtilities in onCreate and passed on to instantiateViewPager.
	 */
	public boolean saveStates = false;

	public boolean topBarOpen;

	File tmpPrevFolder;
	public String externalStorage;

	Point screen_size;

	/**
	 * Static, so it is shared across instances; each setTemporalFileListener call replaces it with
	 * a new Timer.
	 */
	private static Timer timer;

	/**
	 * Message code the timer sends each tick; it starts as DIALOG_LISTEN and becomes DIALOG_PAUSE
	 * once the preview file is found, after which the handler ignores the ticks.
	 */
	public int CURRENT_DIALOG = DIALOG_LISTEN;

	private static final int REQUEST_WRITE_STORAGE = 112;

	private boolean permissionToReadAndWriteExternally;

	TimerTask playTask;

	protected final static int DIALOG_LISTEN = 0;
	protected final static int DIALOG_PAUSE = 1;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DeviceUtils.removeBottomBar(this);
		ImageView imageView = new ImageView(this);
		imageView.setId(R.id.loading_mag_im);
		setContentView(imageView);

		saveStates = AppUtilities.getSaveFragment(this);

		Intent intent = getIntent();

		// Falls back to the screen height when the splash screen height extra is absent.
		splashPageHeight = intent.getFloatExtra("splashScreenHeight",
				DeviceUtils.getScreenHeight(this));

		urlString = intent.getStringExtra(Constants.INTENT_KEY_URL);
		issueId = intent.getStringExtra("issueId");

		issueTitle = intent.getStringExtra(Constants.INTENT_KEY_ISSUE_TITLE);
		// A missing extra gives 1 and an explicit 0 is also turned into 1, e.g. 0 gives 1 and 5
		// gives 5.
		indexPage = intent.getIntExtra(Constants.INTENT_KEY_SUMMARY_PAGE, 1) == 0 ? 1 : intent
				.getIntExtra(Constants.INTENT_KEY_SUMMARY_PAGE, 1);

		getLatestIndex(intent);

		screen_size = new Point(0, 0);

		// -- tmp folder -- //
		externalStorage = Environment.getExternalStorageDirectory().getPath();
		// Preview folder under the external storage root, checked by the handler for
		// TMP_PREVIEW_FILE.
		tmpPrevFolder = new File(externalStorage, Constants.PREVIEW_FOLDER);

		// -- Permissions -- //
		if (AppUtilities.getIsViewer(this)) {
			// The listener starts here only if permission is already held; otherwise
			// onRequestPermissionsResult starts it once the user grants it.
			if (requestPermissionToWrite()) {
				setTemporalFileListener();
			}
		}
		// -- Parser -- //
		MagazineParser parser = new MagazineParser(
				InterpreterActivity.this,
				new File(urlString),
				true,
				new MagazineParser.MagazineParserListener() {
					// The status-only callback builds the pager from articleFragments as it
					// stands, creating no new fragments.
					@Override
					public void onFinished(boolean status, Article articleInfo) {
						startMagazine();
					}

					@Override
					public void onFinished(
							HashMap<String, ArrayList<Article>> articles,
							HashMap<String, ArrayList<String>> miniatureDirs) {
						setParserInfo(articles, miniatureDirs);
						startMagazine(articles, miniatureDirs);
					}
				});
		// Parsing runs after the placeholder is shown; the pager replaces it only when a callback
		// fires.
		parser.execute();
	}

	public void setParserInfo(HashMap<String, ArrayList<Article>> articles,
							  HashMap<String, ArrayList<String>> miniatureDirs) {
		this.articles = articles;
		this.miniatureDirs = miniatureDirs;
	}

	public void getLatestIndex(Intent intent) {
		// Unless the reset-page setting is on, the page to reopen comes from the latest index
		// extra (default 0); with it on, reading restarts at 0.
		if (!AppUtilities.getResetPage(this))
			lastIndex = intent.getIntExtra(Constants.INTENT_KEY_LATEST_INDEX, 0);
		else
			lastIndex = 0;
	}

	public boolean requestPermissionToWrite() {
		boolean isGranted = true;

		int permissionCheckWrite = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Returns true only when WRITE_EXTERNAL_STORAGE is already granted; otherwise a request is
		// started and false is returned.
		isGranted = permissionCheckWrite == PackageManager.PERMISSION_GRANTED;

		if (!isGranted) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_WRITE_STORAGE);
		} else {
			permissionToReadAndWriteExternally = true;
		}

		return isGranted;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code INTENT_KEY_OVERVIEW_RESULT (0) identifies the overview screen; on RESULT_OK
		// its "position" extra, default 0, is the page to open.
		if (requestCode == Constants.INTENT_KEY_OVERVIEW_RESULT) {
			if (resultCode == RESULT_OK) {
				int positionSelected = data.getIntExtra("position", 0);
				onOverviewPicked(positionSelected);
			}
		}


	}

	public void onOverviewPicked(int nextIndex) {
		// The current page is recorded first because slideToArticleFragment needs both ends: on
		// page 3 picking 7 slides from 3 to 7, then lastIndex becomes 7.
		lastIndex = mPager.getCurrentItem();

		java.util.List<android.support.v4.app.Fragment> articleFragments = ((MyFragmentStatePagerAdapter) mPager
				.getAdapter()).fragments;

		TopBarClass.slideToArticleFragment(mPager, articleFragments,
				lastIndex, nextIndex);
		lastIndex = nextIndex;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_WRITE_STORAGE:
			// An interrupted request yields empty arrays, which counts as refused; only a grant
			// starts the preview listener.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				permissionToReadAndWriteExternally = true;
				setTemporalFileListener();
			} else {
				Toast.makeText(
						this,
						"The app was not allowed to write to your storage. Hence, it cannot be used to preview documents. Please consider granting it this permission",
						Toast.LENGTH_LONG).show();
				permissionToReadAndWriteExternally = false;
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	public void setTemporalFileListener() {
		timer = new Timer();

		playTask = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer's own thread, so it only posts the code; the file
				// check and finish happen in the handler.
				mDialogHandler.sendEmptyMessage(CURRENT_DIALOG);
			}
		};

		// First tick after one second, then once per second until onDestroy cancels the task.
		timer.schedule(playTask, 1000, 1000);
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread's
	 * looper.
	 */
	private Handler mDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_LISTEN:
				// True only if both the preview folder and the temporary preview file inside it
				// exist.
				boolean existsTempFile = tmpPrevFolder.exists()
						&& new File(tmpPrevFolder,
								Constants.TMP_PREVIEW_FILE).exists();
				if (existsTempFile) {
					// Switching to DIALOG_PAUSE before finish makes later ticks match no case, so
					// finish is requested once.
					CURRENT_DIALOG = DIALOG_PAUSE;
					finish();
				}

			}
		}
	};

	public void startMagazine(
			HashMap<String, ArrayList<Article>> orientationArticles,
			HashMap<String, ArrayList<String>> miniatureDirs) {
		articles = orientationArticles;
		this.miniatureDirs = miniatureDirs;
		// Only the DOUBLE_ORIENTATION_OTHER ("default") entries are shown; the landscape and
		// portrait lists stay in the stored maps.
		startMagazine(orientationArticles.get(Constants.DOUBLE_ORIENTATION_OTHER),
				(miniatureDirs.get(Constants.DOUBLE_ORIENTATION_OTHER))) ;
	}

	public void startMagazine(ArrayList<Article> articles,
			ArrayList<String> orientationMiniatureDirs) {
		screen_size = new Point(0, 0);
		// For each article, create a fragment
		articleFragments = new ArrayList<ArticleFragment>();
		// One fragment per article in list order, each given the same miniature folder list.
		for (Article article : articles) {
			articleFragments.add(ArticleFragment.newInstance(article,
					orientationMiniatureDirs));
		}
		startMagazine();
	}

	public void startMagazine() {
		viewpager_template = instantiateViewPager(articleFragments, saveStates,
				issueTitle);
		setContentView(viewpager_template);

		// The adapter is read back from the pager inside the template just set as content, not
		// created here.
		MyFragmentStatePagerAdapter mPagerAdapter = (MyFragmentStatePagerAdapter) ((ViewPager) viewpager_template
				.findViewById(R.id.pager)).getAdapter();
		mPagerAdapter.initializePositions(true);
	}

	@Override
	protected void onResume() {

		// Bottom bar is hidden again on every resume, as in onCreate.
		DeviceUtils.removeBottomBar(this);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cleanup errors are printed and swallowed so the timer task is still cancelled and
		// super.onDestroy still runs.
		try {
			deactivateAndDestroyItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (playTask != null)
			playTask.cancel();
		super.onDestroy();
	}

	public void deactivateAndDestroyItems() {
		// Uses the pager's current page when a pager exists, otherwise keeps the stored index.
		lastIndex = mPager != null ? mPager.getCurrentItem() : lastIndex;

		// Visits the current page and one on each side, skipping out-of-range indices: with 5
		// fragments and lastIndex 4 only 3 and 4 are handled, with lastIndex 0 only 0 and 1.
		for (int index = lastIndex - 1; index < lastIndex + 2; index++) {
			if (index < articleFragments.size() && index > -1) {
				ArticleFragment fragmentInList = (ArticleFragment) ((MyFragmentStatePagerAdapter) mPager
						.getAdapter()).getItem(index);
				// Only the visible page is deactivated, passing its current vertical scroll
				// offset.
				if (index == lastIndex)
					fragmentInList.deactivateFragment(((ArticleScrollView) fragmentInList
							.getArticleScrollView()).getScrollY());
				// Pages whose view is already gone are not passed to destroyItem.
				if (fragmentInList.getView() != null) {

					mPager.getAdapter().destroyItem(mPager, index,
							fragmentInList);
				}
			}
		}
		ViewUtils.clearCache();

		SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(
				InterpreterActivity.this);
		// Saves lastIndex for this issue id through SharedPrefUtils after the pages are released.
		sharedPrefUtils.setLatestIssueIndex(issueId, lastIndex);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
