/*
 * CaptureController runs the camera preview and decoding and calls handleDecode for each result.
 * The fragment then shows a dialog and starts CheckScanSampleInfoThread with the scanned text, the
 * host's compare code and the scan kind "二维码". The thread answers myhandler: what 0 shows the
 * message and restarts the preview for another scan, and what 1 opens SampleManageSuccessActivity
 * with the returned code. capture is created in onCreateView, and onResume and onPause pass
 * straight to it.
 */
package com.example.textapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.myThread.CheckScanSampleInfoThread;
import com.fenletro.app.zxing.decoding.CaptureController;
import com.fenletro.app.zxing.decoding.IActivityHandler;
import com.fenletro.app.zxing.view.ViewfinderView;
import com.google.zxing.Result;

/**
 * 收样管理的二维码页（放在SampleManageFragment里）：就地扫码，服务器校验通过后打开收样界面。
 * The host must be DetectUnitSampleMgeTabActivity, which holds the compare code.
 */
public class SampleManageQRFragment extends Fragment implements IActivityHandler
{
	private CaptureController capture;
	private ViewfinderView viewfinderView;
	private ProgressDialog mDialog;
	private AppData ad;
	private String token;
	private String address;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_sample_manage_qr, container, false);
		viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
		// The controller draws the preview on this SurfaceView and reports back through this
		// fragment as IActivityHandler.
		capture = new CaptureController(getActivity(), this, (SurfaceView) view.findViewById(R.id.preview_view));
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		capture.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		capture.onPause();
	}

	@Override
	public void handleDecode(Result result, Bitmap bitmap)
	{
		capture.playBeep();
		viewfinderView.drawResultBitmap(bitmap);
		// Created on the first decode and reused for later scans.
		if (mDialog == null)
		{
			mDialog = new ProgressDialog(getActivity());
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!mDialog.isShowing())
			mDialog.show();
		// Address and token are read again on each decode, not cached from an earlier scan.
		ad = ((AppData) getActivity().getApplication());
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();

		String compareCode = ((DetectUnitSampleMgeTabActivity) getActivity()).getCompareCode();
		new Thread(new CheckScanSampleInfoThread(address, token, result.getText(), compareCode, "二维码", myhandler)).start();
	}

	Handler myhandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				mDialog.cancel();
				// The reply can arrive after the fragment is detached. getActivity() is then null,
				// and the reply is dropped once the dialog is closed.
				if (getActivity() == null)
					break;
				Toast.makeText(getActivity(), msg.getData().getString("result"), Toast.LENGTH_LONG).show();
				// 继续扫描
				capture.restartPreview();
				break;
			case 1:
				mDialog.cancel();
				if (getActivity() == null)
					break;
				Bundle b = new Bundle();
				b.putString(SampleManageSuccessActivity.SUPERVISECODE, msg.getData().getString("result"));
				// Sets the shared tab index so the sample management screen next opens on its scan
				// page.
				AppData.TabIndex = 0;
				Intent intent = new Intent();
				intent.putExtras(b);
				intent.setClass(getActivity(), SampleManageSuccessActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void drawViewfinder()
	{
		viewfinderView.drawViewfinder();
	}

	@Override
	public Handler getHandler()
	{
		// The decode handler belongs to the controller; the fragment only exposes it.
		return capture.getHandler();
	}

	@Override
	public ViewfinderView getViewfinderView()
	{
		return viewfinderView;
	}

	@Override
	public void closeActivity()
	{
		getActivity().finish();
	}

	@Override
	public void showActivity(Intent intent)
	{
		startActivity(intent);
	}

	@Override
	public void setActivityResult(int resultCode, Intent intent)
	{
		getActivity().setResult(resultCode, intent);
	}
}
