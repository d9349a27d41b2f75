/*
 * Checks the server for a newer app version and installs it on request. isNeedUpdate reads a JSON
 * version description on a worker thread and compares its versionCode with the installed one, then
 * posts the outcome to the main thread. A newer version opens a dialog built from versionName and
 * info; confirming downloads the file at url into memory behind a non-cancelable progress dialog,
 * writes it to update.apk under the save path and hands it to the package installer. isAuto hides
 * the "latest version" and network-error toasts.
 */
package com.a4a.jeeptravelcamera.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.a4a.jeeptravelcamera.R;
import com.a4a.lib.Logger;
import com.a4a.lib.WebExplore;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 版本更新:读取服务器的版本描述,有新版本时提示并下载安装
 */
public class UpdateManager {
	private Logger log = Logger.getLogger();
	private Context mContext;
	private String mUrl;
	private String mSavePath;
	/** 自动检查时,已是最新版本不提示 */
	private boolean isAuto;
	/**
	 * This handler is bound to the main looper, so worker threads post all dialog, progress and
	 * toast work through it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Dialog downloadDialog;
	private ProgressBar progressBar;

	public UpdateManager(Context context, String url, String savePath, boolean isAuto) {
		this.mContext = context;
		this.mUrl = url;
		this.mSavePath = savePath;
		this.isAuto = isAuto;
	}

	/**
	 * 后台读取版本描述,版本号大于已安装的版本时提示更新
	 */
	public void isNeedUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					// A network, JSON or missing-key failure all land in the catch below.
					final JSONObject json = new JSONObject(WebExplore.get(mUrl));
					int installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// The server version must be strictly greater; an equal version counts as up
					// to date.
					final boolean isNew = json.getInt("versionCode") > installed;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isNew) {
								showNoticeDialog(json);
							} else if (!isAuto) {
								Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					log.e("update check " + e.getMessage());
					// Automatic checks fail silently; only a manual check reports the error.
					if (!isAuto) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, R.string.net_err, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}.start();
	}

	private void showNoticeDialog(final JSONObject json) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + json.optString("versionName"))
				.setMessage(json.optString("info"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// optString returns an empty string when url is absent.
						showDownloadDialog(json.optString("url"));
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void showDownloadDialog(final String apkUrl) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.act_update, null);
		// The progress bar and dialog are fields so the posted runnables below can reach them; a
		// new download overwrites both.
		progressBar = (ProgressBar) v.findViewById(R.id.progressBarDownload);
		downloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.app_downloading))
				.setView(v).setCancelable(false).show();
		new Thread() {
			@Override
			public void run() {
				byte[] data = WebExplore.getData(apkUrl, new WebExplore.ITransferProgressListener() {
					@Override
					public void transferred(final long transferedBytes, final long totallBytes) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// For example, 512 of 2048 bytes gives 25. The product is computed
								// in long, and Math.max keeps a total of 0 from dividing by zero.
								progressBar.setProgress((int) (transferedBytes * 100 / Math.max(1, totallBytes)));
							}
						});
					}

					@Override
					public void transferred(long transferedBytes) {
					}
				});
				File apk = new File(mSavePath, "update.apk");
				boolean ok = false;
				try {
					// Null or empty data counts as a failed download.
					if (data != null && data.length > 0) {
						// The stream is closed even if the write throws, and ok is set only after
						// a full write and close.
						try (FileOutputStream fos = new FileOutputStream(apk)) {
							fos.write(data);
						}
						ok = true;
					}
				} catch (Exception e) {
					log.e(e.getMessage());
				}
				final boolean downloaded = ok;
				final File file = apk;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The progress dialog is dismissed whether or not the download succeeded.
						downloadDialog.dismiss();
						if (downloaded) {
							installApk(file);
						} else {
							Toast.makeText(mContext, R.string.download_faield, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	private void installApk(File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is required when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
