/*
 * Submits witness data for one inspection sample on a worker thread and reports the outcome
 * through a Handler. run passes these values to ProxyService.AuditSampleInfo and then sends one
 * message: the sample Guid, plus the warning position, latitude, longitude, distance, the deltaF
 * of the time span and the current date, all taken from the JzQyWarnInfo.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.gps.JzQyWarnInfo;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

/**
 * 见证数据提交
 *
 */
public class WitnessDataThread implements Runnable {
	private Handler handler;
	private String address;
	private String token;
	private JzQyWarnInfo warnInfo;
	private String sampleId;
	private String sampleName;

	/**
	 * @param sampleId
	 *            送检单Guid
	 * @param sampleName
	 *            样品名称
	 * @param address
	 *            服务器地址
	 * @param token
	 * @param warnInfo
	 * @param handler
	 */
	public WitnessDataThread(String sampleId, String sampleName, String address,
			String token, JzQyWarnInfo warnInfo, Handler handler) {
		this.sampleId = sampleId;
		this.sampleName = sampleName;
		this.address = address;
		this.token = token;
		this.warnInfo = warnInfo;
		this.handler = handler;
	}

	@Override
	public void run() {
		ProxyService proxy = new ProxyService();
		ServiceResult result = proxy.AuditSampleInfo(address, token, sampleId,
				warnInfo.getWarnPosition(), warnInfo.getPosition()
						.getLatitude(), warnInfo.getPosition().getLongitude(),
				warnInfo.getPosition().getDistance(),
				warnInfo.getTimeSpan().deltaF, warnInfo.getNowDate());

		Message msg2 = handler.obtainMessage();
		// An empty message from the service counts as success. In that case what is 31 and the
		// message carries the sample name and Guid. Otherwise what is 32 and it carries the name
		// and the error text.
		if (result.getMessage().equals("")) {
			Bundle bd = new Bundle();
			bd.putString("uniqueName", sampleName);
			bd.putString("guid", sampleId);
			msg2.setData(bd);
			msg2.what = 31;
		} else {
			Bundle bd = new Bundle();
			bd.putString("uniqueName", sampleName);
			bd.putString("error", result.getMessage());
			msg2.setData(bd);
			msg2.what = 32;
		}
		handler.sendMessage(msg2);
	}
}
