/*
 * Holds a verification code and its sequence number. It has only getters and setters.
 */
package com.example.classes;

public class SupervisionCodeInfo {

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public int getSequenceNum() {
		return SequenceNum;
	}

	public void setSequenceNum(int sequenceNum) {
		SequenceNum = sequenceNum;
	}

	/** 验证码 */
	private String Code;
	
	/** 序列号 */
	private int SequenceNum;
}
