/*
 * Plain holder that pairs an image resource id and an Intent with a right code string;
 * MyIntentManager keys these by that code.
 */
package com.example.classes;

import android.content.Intent;

public class MyIntent {
	private int ImageRId;
	private String RightCode;
	private Intent Go;
	
	public String getRightCode() {
		return RightCode;
	}

	public void setRightCode(String rightCode) {
		RightCode = rightCode;
	}

	public int getImageRId() {
		return ImageRId;
	}

	public void setImageRId(int imageRId) {
		ImageRId = imageRId;
	}

	public Intent getGo() {
		return Go;
	}

	public void setGo(Intent go) {
		Go = go;
	}
	
	public MyIntent(){}
	
	/**
	 * Fields are assigned exactly as given, with no null checks.
	 */
	public MyIntent(int imageRId, String rightCode, Intent go) {
		ImageRId = imageRId;
		RightCode = rightCode;
		Go = go;
	}
}
