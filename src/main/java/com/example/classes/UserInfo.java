/*
 * Holds login result fields. Success, Code, UserName and Error start as false or "". PersonGuid
 * and FullName start null and have only getters here, so they read null on an object built with
 * the constructor.
 */
package com.example.classes;

import java.io.Serializable;

/**
 * The logged-in user: the token (Code) and name from the Login reply.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Boolean: after setSuccess(null), getSuccess returns null and unboxing it throws.
	 */
	private Boolean Success = false;
	private String Code = "";
	private String UserName = "";
	private String Error = "";
	private String PersonGuid;
	private String FullName;

	public UserInfo() {
	}

	public Boolean getSuccess() {
		return Success;
	}

	public void setSuccess(Boolean success) {
		Success = success;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		Error = error;
	}

	public String getPersonGuid() {
		return PersonGuid;
	}

	public String getFullName() {
		return FullName;
	}
}
