/*
 * Displays a PDF report in a WebView, downloading it first if no local copy exists. onCreate reads
 * the file name and server path from the Intent extras. onResume calls getData each time, which
 * builds the local path under external storage. getData rejects names that resolve outside that
 * folder, then either shows the cached file or starts DownloadFileThread. The thread reports back
 * through handler, which shows an error or hands the saved path to ShowPdf.
 */
package com.example.textapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.myThread.DownloadFileThread;

import java.io.File;
import java.io.IOException;

@SuppressLint("JavascriptInterface")
public class PdfActivity extends Activity {

	private TextView tv_title;
	private ImageButton back;
	private String fileName;
	private String filePath;
	private String pictrueAddress = "";
	private String token;
	public static String FILENAME = "fileName";
	public static String FILEPATH = "filePath";
	private ProgressDialog mDialog;

	// 下载
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// mDialog is never null here, because getData creates it before starting the
				// download thread.
				mDialog.cancel();
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_LONG)
						.show();
				// The download thread can ask, through "goBack", for the screen to close after the
				// error is shown.
				if (bundle.getBoolean("goBack", false))
					finish();
				break;
			case 1:
				mDialog.cancel();
				Bundle bundle1 = msg.getData();
				String filePullPath = bundle1
						.getString(DownloadFileThread.FULLPATH);
				ShowPdf(filePullPath);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pdf);
		tv_title = (TextView) findViewById(R.id.tabtitle);
		tv_title.setText(R.string.Jcbgyz);
		back = (ImageButton) findViewById(R.id.img_tabback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent in = this.getIntent();
		Bundle bundle = in.getExtras();
		fileName = bundle.getString(FILENAME);
		filePath = bundle.getString(FILEPATH);
		AppData ad = (AppData) getApplication();
		pictrueAddress = ad.getPictrueAddress();
		token = ad.getLoginUser().getCode();

	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		if ("".equals(fileName)) {
			Toast.makeText(getApplicationContext(), "PDF文件未上传",
					Toast.LENGTH_LONG).show();
		} else {
			String sdpath = Environment.getExternalStorageDirectory()
					+ DownloadFileThread.FOLDER;
			String filePullPath = sdpath + fileName;
			File f = new File(filePullPath);
			// Compares canonical paths with a trailing separator: if the folder is /sdcard/d, a
			// name like "../x.pdf" resolves to /sdcard/x.pdf and is refused, and so is a sibling
			// such as /sdcard/dd/x.pdf.
			if (!isWithinFolder(new File(sdpath), f)) {
				Toast.makeText(getApplicationContext(), "PDF文件名无效",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Because onResume calls this again, an open dialog means a download is already
			// running, so no second thread is started.
			if (mDialog != null && mDialog.isShowing())
				return;
			mDialog = new ProgressDialog(PdfActivity.this);
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			if (!isFinishing() && !mDialog.isShowing())
				mDialog.show();
			// A file already present is shown at once; otherwise the handler receives the result
			// when the download ends.
			if (!f.exists()) {
				new Thread(new DownloadFileThread(pictrueAddress, filePath,
						fileName, handler)).start();
			} else {
				mDialog.cancel();
				ShowPdf(filePullPath);
			}
		}
	}

	private static boolean isWithinFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void ShowPdf(String fileName) {
		Log.i("文件在手机的位置", fileName);
		File file = new File(fileName);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(true);
		settings.setBuiltInZoomControls(true);
		webview.setWebChromeClient(new WebChromeClient());
		// Lets the viewer page close this screen by calling finish() on the JavaScript object
		// named "PdfActivity".
		webview.addJavascriptInterface(new PdfActivityJavaScriptInterface(),
				"PdfActivity");
		// The bundled pdf.js viewer receives the absolute local path as its file parameter, which
		// is why file-URL access is enabled above.
		webview.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file="
				+ file.getAbsolutePath());
	}

	private WebView webview;

	public class PdfActivityJavaScriptInterface {
		@JavascriptInterface
		public void finish() {
			PdfActivity.this.finish();
		}
	}
}
