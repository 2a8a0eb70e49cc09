/*
 * Lets decoding code call back into a scanning screen to deliver a decoded Result and Bitmap,
 * redraw the viewfinder, get its Handler and ViewfinderView, and close, start or return activity
 * results.
 */
package com.fenletro.app.zxing.decoding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.fenletro.app.zxing.view.ViewfinderView;

public interface IActivityHandler {
	
	/**展示扫描的结果 */
	void handleDecode(Result result, Bitmap bitmap);

	/**画取景框 */
	void drawViewfinder();
	public Handler getHandler();
	public ViewfinderView getViewfinderView();
	public void closeActivity();
	public void showActivity(Intent intent);
	public void setActivityResult(int resultCode, Intent intent);
}
