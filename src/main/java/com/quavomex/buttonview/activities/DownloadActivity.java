/*
 * Downloads an issue's file into the issue's folder while showing a horizontal progress dialog,
 * and returns the outcome to the caller as the activity result. onCreate checks connectivity and,
 * without Wi-Fi, asks for confirmation before startDownloadIssue hands the URL and target path to
 * the DownloadFileAsync task. The background copy loop, the dialog's cancel button and
 * onPostExecute coordinate through the shared interrupt flag, which every failure also sets. Exits
 * go through finishActivity, which returns the issue plus a cause code, 0 when none is given.
 */
package com.quavomex.buttonview.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.classes.Issue;
import com.quavomex.buttonview.classes.PostCall;
import com.quavomex.buttonview.utils.DeviceUtils;
import com.quavomex.buttonview.utils.FileUtils;
import com.quavomex.buttonview.utils.SharedPrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DownloadActivity extends Activity {
	/**
	 * Cause codes placed in the result's "cause" extra; the one-argument finishActivity sends 0,
	 * which matches none of them.
	 */
	public static int CAUSE_NO_INTERNET = 1;
	public static int CAUSE_DOWNLOAD_CANCELLED = 2;
	public static int NO_SPACE_DOWNLOAD_CANCELLED = 3;

	/**
	 * Parcelable from the "issue" extra; it is put into every result bundle and recorded after a
	 * completed download.
	 */
	private Issue issue;
	private String saveFileName;
	private String saveFolderName;
	private String saveUnzippedFolderName;
	private ProgressDialog progressDialog;
	/**
	 * Set by the cancel button, by the free space check and by any exception; the copy loop stops
	 * on it and onPostExecute then reports failure instead of recording the issue.
	 */
	private boolean interrupt = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtils.removeBottomBar(this);

		issue = getIntent().getParcelableExtra("issue");
		saveFolderName = (String) getIntent().getExtras().get("saveFolderName");
		saveUnzippedFolderName = (String) getIntent().getExtras().get(
				"saveUnzippedFolderName");

		// The folder for unzipped contents is created up front, before any network check.
		FileUtils.createFolder(new File(saveUnzippedFolderName));

		if (PostCall.isNetworkAvailable(this)) {
			// On Wi-Fi the download starts at once; on another network the user must confirm, and
			// both Cancel and dismissing the dialog end with CAUSE_DOWNLOAD_CANCELLED.
			if (PostCall.isWifiEnabled(this)) {
				startDownloadIssue(issue);
			} else {
				new AlertDialog.Builder(this,R.style.MyDialogTheme)
						.setTitle(
								getResources().getString(R.string.dialog_warning))
						.setMessage(
								getResources().getString(R.string.dialog_no_wifi_message))
						.setPositiveButton(getResources().getString(R.string.dialog_okay), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startDownloadIssue(issue);
							}
						})
						.setNegativeButton(getResources().getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);

									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.setOnCancelListener(dialog -> finishActivity(false, CAUSE_DOWNLOAD_CANCELLED))
						.show();
			}
		} else {
			finishActivity(false, CAUSE_NO_INTERNET);
		}

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private void startDownloadIssue(Issue issue) {
		String url = issue.url;
		File issueDir = new File(issue.getIssueFolderPath(this));
		FileUtils.createFolder(issueDir);
		int countSegment = url.split("/").length;
		String fileName = url.split("/")[countSegment - 1];
		saveFileName = new File(issueDir.getPath(), fileName).getPath();

		SharedPrefUtils sharedprefutils = new SharedPrefUtils(DownloadActivity.this);
		// The stored record is removed before isIssueDownloaded is asked, and a new record is only
		// added by onPostExecute after an uninterrupted copy.
		sharedprefutils.removeIssueFromSharedPreferences(issue);

		if (!sharedprefutils.isIssueDownloaded(issue))
			new DownloadFileAsync().execute(url, saveFileName, saveFolderName);
		else
			finishActivity(true);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1: an OK result forwards the boolean "result" extra of the returned intent
		// and a cancelled one reports failure; other codes are ignored.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK)
				finishActivity((boolean) data.getExtras().get("result"));
			if (resultCode == Activity.RESULT_CANCELED)
				finishActivity(false);
			break;

		}
	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(DownloadActivity.this);
			progressDialog.setTitle(getResources().getString(R.string.dialog_downloading_title));
			progressDialog.setIcon(R.mipmap.ic_launcher);
			progressDialog.setMessage(getResources().getString(R.string.downloading_file_message));
			progressDialog.setIndeterminate(false);
			// Max starts at 0 and is set to the file size in whole megabytes once the content
			// length is known.
			progressDialog.setMax(0);
			progressDialog.setProgressNumberFormat("%1d MB / %2d MB");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back cannot dismiss it, so the negative button is the only way to stop the download
			// from the dialog.
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getResources().getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Setting interrupt first makes the copy loop stop at its next check
							// and makes onPostExecute report failure.
							interrupt = true;
							finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);
							progressDialog.cancel();
						}
					});
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {

			try {

				String url = arg[0];

				URL downloadUrl = new URL(url);
				saveFileName = arg[1];
				// Values arrive in the order startDownloadIssue passed them to execute: URL,
				// target file path, folder name.
				saveFolderName = arg[2];

				File file = new File(saveFileName);
				HttpURLConnection connection;

				connection = (HttpURLConnection) downloadUrl.openConnection();

				// Only the connect phase has a timeout; a SocketTimeoutException from it lands in
				// the first catch.
				connection.setConnectTimeout(7000); // 7 seconds
				connection.connect();

				// getContentLength returns -1 when the server sends no length, giving a slightly
				// negative megabyte size that passes the space check and sets max to 0.
				int file_length = connection.getContentLength();

				// Bytes to megabytes: 52428800 bytes gives 50.0.
				float file_length_mb = file_length / 1048576f;

				// Code after this block still runs: the output file is opened, and the loop test
				// then sees interrupt and ends before writing any bytes.
				if (!hasEnoughSpace(file_length_mb)){
					interrupt = true;
					finishActivity(false, NO_SPACE_DOWNLOAD_CANCELLED);
					progressDialog.cancel();
				}
				progressDialog.setMax((int) file_length_mb);

				// The body is read through a second connection opened by openStream; the first
				// connection only supplied the length.
				InputStream in = new BufferedInputStream(
						downloadUrl.openStream());

				OutputStream out = new FileOutputStream(file.getPath());

				byte data[] = new byte[1024];
				int total = 0;
				int count;
				// read runs before interrupt is tested, so after a cancel one more 1024-byte chunk
				// may be read but is not written.
				while ((count = in.read(data)) != -1 && !interrupt) {
					total += count;
					// Progress is whole megabytes read, e.g. 3670016 bytes (3.5 MB) shows 3.
					progressDialog.setProgress((int) (total / 1048576f));
					out.write(data, 0, count);
				}
				out.flush();
				out.close();
				in.close();

			} catch (SocketTimeoutException e) {
				// Every catch handles failure the same way: stack trace, interrupt set, result
				// reported as CAUSE_DOWNLOAD_CANCELLED and the dialog closed.
				e.printStackTrace();
				interrupt = true;
				finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);
				progressDialog.cancel();
			} catch (ProtocolException e) {
				e.printStackTrace();
				interrupt = true;
				finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);
				progressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
				interrupt = true;
				finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);
				progressDialog.cancel();
			}
			// The return value is not used; onPostExecute decides from interrupt.
			return null;

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String nothing) {
			// Only a dialog still showing is dismissed and cleared here; one already closed by a
			// cancel path is left alone.
			if (progressDialog.isShowing()) {
				progressDialog.hide();
				progressDialog.dismiss();
				progressDialog = null;
			}

			// Only an uninterrupted run records the issue and reports success with cause 0.
			if (!interrupt) {

				new SharedPrefUtils(DownloadActivity.this).addIssueToPreference(
						DownloadActivity.this, issue);

				finishActivity(true);
			} else {
				finishActivity(false);
			}

		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Passing a null KeyStore to init selects the platform's default certificate store; the
	 * resulting TLS context becomes the default socket factory for HttpsURLConnection instances
	 * created afterwards, and any failure is only printed, leaving the previous default.
	 */
	public static void installDefaultTrustManagers() {
		// Install the platform's default trust managers
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new java.security.SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean hasEnoughSpace(float zip_space){
		System.out.println("Disk free space : "+megabytesAvailable());
		System.out.println("Zip space : "+ zip_space);
		// Requires free space above 2.5 times the download: a 100 MB file needs more than 250 MB
		// free.
		return megabytesAvailable() > zip_space * 2.5;
	}

	public static float megabytesAvailable() {
		// Measures the data partition, not external storage.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Multiplied as long so large volumes do not overflow int, then integer-divided to whole
		// megabytes before widening to float: 4096-byte blocks times 262144 free blocks gives
		// 1024.
		return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks()
				/ (1024 * 1024);
	}

	public void finishActivity(boolean result, int cause){
		// return the issue and the cause to the caller

		Intent receiver = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("issue", issue);
		bundle.putInt("cause", cause);
		receiver.putExtras(bundle);

		// RESULT_OK for success, RESULT_CANCELED otherwise; the bundle carries the issue and cause
		// either way.
		setResult(result ? RESULT_OK : RESULT_CANCELED, receiver);
		finish();
	}

	public void finishActivity(boolean result){
		finishActivity(result, 0);
	}

	@Override
	protected void onResume() {
		// Hides the bottom bar again on each resume, as onCreate does.
		DeviceUtils.removeBottomBar(this);
		super.onResume();
	}
}
