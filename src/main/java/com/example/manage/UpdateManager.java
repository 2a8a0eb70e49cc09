/*
 * Checks a server for a newer app version and, if the user agrees, downloads and opens the
 * installer. checkUpdate queries on a background thread, stores a nonempty Remark in ad.Tip,
 * compares the leading number of Data with the installed versionCode, and posts the outcome to the
 * main thread, where showNoticeDialog may ask the user. showDownloadDialog shows a non-cancellable
 * progress dialog, streams the file into the external cache on another thread while posting
 * progress, then dismisses the dialog and opens the file with the package-installer MIME type if
 * it exists.
 */
package com.example.manage;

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

import com.example.classes.AppData;
import com.example.classes.StringResult;
import com.example.textapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查软件更新：向服务器询问最新版本号，比安装的版本新时提示下载并安装。
 * 回复为 Message 信封：Data = "版本号|安装包路径"，Remark = 字典文件名（交给 AppData.Tip）。
 */
public class UpdateManager {
	private static final String APPID = "YOUR_APP_ID";
	private final Context mContext;
	private final String address;
	private final AppData ad;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	public UpdateManager(Context context, String address, AppData ad) {
		this.mContext = context;
		this.address = address;
		this.ad = ad;
	}

	public void checkUpdate() {
		// A null or empty address skips the check entirely, so the new-version flag in ad is left
		// untouched.
		if (address == null || "".equals(address)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(address
							+ "/Service/MobileDeviceWebSvr.assx/GetAppVersion?appId="
							+ APPID).openConnection();
					conn.setConnectTimeout(5 * 1000);
					// A non-200 reply ends the thread silently, and timeouts and parse errors end
					// it in the catch below.
					if (conn.getResponseCode() != 200) {
						return;
					}
					InputStream in = conn.getInputStream();
					final StringResult result = new StringResult(in);
					in.close();
					if (!StringResult.OK.equals(result.getResult())) {
						return;
					}
					if (!"".equals(result.getRemark())) {
						ad.Tip = result.getRemark();
					}
					// For Data "12|/files/app.apk", "12" is compared with versionCode; a reply
					// without a pipe still sets the flag but shows no dialog.
					final String[] parts = result.getData().split("\\|");
					final boolean newer = Integer.parseInt(parts[0].trim()) > getVersionCode();
					// The AppData flag and the dialog are handled on the main looper because this
					// code runs on a worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ad.setHaveNewVersion(newer);
							if (newer && parts.length > 1) {
								showNoticeDialog(parts[1]);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private int getVersionCode() throws Exception {
		return mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0).versionCode;
	}

	private void showNoticeDialog(final String apkPath) {
		new AlertDialog.Builder(mContext).setTitle("软件更新")
				.setMessage("检测到新版本，立即更新吗？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(apkPath);
					}
				}).setNegativeButton("稍后更新", null).show();
	}

	private void showDownloadDialog(String apkPath) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在更新")
				.setView(v).setCancelable(false).show();
		// Relative paths are appended to the server address, so "/x.apk" becomes address +
		// "/x.apk".
		final String url = apkPath.startsWith("http") ? apkPath : address + apkPath;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = new File(mContext.getExternalCacheDir(), "update.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int count = 0;
					int n;
					while ((n = is.read(buf)) > 0) {
						fos.write(buf, 0, n);
						count += n;
						// The long multiply keeps count*100 from overflowing int; with length 2000
						// and count 500 this gives 25, and an unknown length (-1) gives 0.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						handler.post(new Runnable() {
							@Override
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
					fos.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download deletes the partial file, so the exists check below skips
					// the install.
					apk.delete();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						mDownloadDialog.dismiss();
						if (apk.exists()) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(apk),
									"application/vnd.android.package-archive");
							mContext.startActivity(i);
						}
					}
				});
			}
		}).start();
	}
}
