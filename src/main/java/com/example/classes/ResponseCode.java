/*
 * Plain holder for a call outcome: a success flag that starts false, plus code, data and error
 * strings, with three shared string constants.
 */
package com.example.classes;

public class ResponseCode {

	public static final String ERROR = "Error_Result";
	public static final String MSG = "Msg";
	public static final String SUCCESS = "string";
	
	/**
	 * Boxed Boolean, so setSuccess(null) is accepted and getSuccess then returns null.
	 */
	private Boolean _Success = false;

	public Boolean getSuccess() {
		return _Success;
	}

	public void setSuccess(Boolean _success) {
		_Success = _success;
	}

	private String _Code; // 错误代码

	public String getCode() {
		return _Code;
	}

	public void setCode(String _code) {
		this._Code = _code;
	}

	private String _Data;

	public String getData() {
		return _Data;
	}

	public void setData(String _data) {
		this._Data = _data;
	}

	private String _Error; // 错误信息

	public String getError() {
		return _Error;
	}

	public void setError(String _error) {
		this._Error = _error;
	}

}
