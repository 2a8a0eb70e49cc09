/*
 * Holds process-wide state for the Android application: the logged-in user, server addresses,
 * version and new-version flag, a code string, a text size and a lazily loaded TipManager. Android
 * creates this Application object itself, and onCreate then resets the user and string fields, so
 * screens share one instance through its getters and setters.
 */
package com.example.classes;

import android.app.Application;

/**
 * @ClassName: AppData
 * @Description: 应用程序下的简单数据交换
 * 
 *               本类由于只含有一些公共变量,故设为默认就可以在进程内使用
 * 
 */
public class AppData extends Application {

	private UserInfo _loginuser;

	/**
	 * Static, so its value is shared across instances and onCreate does not reset it.
	 */
	public static int TabIndex;

	public String Tip;

	public String compareCode;

	private TipManager serverConfig;

	/**
	 * With read true, builds and loads a new TipManager when none is held or the held one is
	 * empty; with read false it returns the current one, which may be null.
	 */
	public TipManager getServerConfig(boolean read) {
		if (read && (serverConfig == null || serverConfig.isEmpty())) {
			serverConfig = new TipManager();
			serverConfig.readFile();
		}
		return serverConfig;
	}

	public void setServerConfig(TipManager serverConfig) {
		this.serverConfig = serverConfig;
	}

	public AppData() {
		_loginuser = new UserInfo();

	}

	/**
	 * 当前登陆用户信息
	 * 
	 * @return
	 */
	public UserInfo getLoginUser() {
		return _loginuser;
	}

	public void setLoginUser(UserInfo value) {

		_loginuser = value;
	}

	/**
	 * 适合当前窗口设置的字体大小
	 */
	private int _textSize;

	/**
	 * 设置适合当前窗口设置的字体大小
	 */
	public void setTextSize(int value) {
		_textSize = value;
	}

	/**
	 * 获取适合当前窗口设置的字体大小
	 * 
	 * @return
	 */
	public int getTextSize() {
		return _textSize;
	}

	/**
	 * 网址
	 */
	private String _address;

	public void setAddress(String value) {
		_address = value;
	}

	public String getAddress() {
		return _address;
	}

	/**
	 * 图片网址
	 */
	private String _pictrueAddress;

	public void setPictrueAddress(String value) {
		_pictrueAddress = value;
	}

	public String getPictrueAddress() {
		return _pictrueAddress;
	}

	/**
	 * 当前版本号
	 */
	private String _version;

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * 设置当前版本号
	 */
	public void setVersion(String Version) {
		_version = Version;
	}

	/**
	 * 当前监督指令编号
	 */
	private String _superviseCode;

	/**
	 * 获取当前监督指令编号
	 * 
	 * @return
	 */
	public String getSuperviseCode() {
		return _superviseCode;
	}

	/**
	 * 设置当前监督指令编号
	 */
	public void setSuperviseCode(String superviseCode) {
		_superviseCode = superviseCode;
	}

	/**
	 * 服务器是否有新版本
	 */
	private boolean _haveNewVersion;

	/**
	 * 获取服务器是否有新版本
	 * 
	 * @return
	 */
	public boolean getHaveNewVersion() {
		return _haveNewVersion;
	}

	/**
	 * 设置服务器是否有新版本
	 */
	public void setHaveNewVersion(boolean ver) {
		_haveNewVersion = ver;
	}

	/**
	 * 程序初始化
	 */
	@Override
	public void onCreate() {

		// Replaces the UserInfo made by the constructor and sets the strings to empty rather than
		// null; _textSize is not touched here and stays 0 until set.
		_loginuser = new UserInfo();
		_address = "";
		_pictrueAddress = "";
		_version = "";
		_superviseCode = "";
		_haveNewVersion = false;
	}

}
