package com.example.mytools;

/**
 * The stored login: the token kept in ConfigInfo, with the login id and password of this run.
 */
public class User {
	/**
	 * All fields start as "", so the getters return null only after a setter is given null.
	 */
	private String LoginId = "";
	private String Password = "";
	private String Token = "";

	public User() {
	}

	public String getLoginId() {
		return LoginId;
	}

	public void setLoginId(String loginId) {
		LoginId = loginId;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}
}
