/*
 * Holds the outcome of a service call: a status code, a message, an ok flag that starts false, and
 * an optional response stream. trim and cut rewrite the message in place and return the same
 * object, so calls can be chained, and close releases the stream if one was set.
 */
package com.example.proxy;

import java.io.IOException;
import java.io.InputStream;

public class ServiceResult {
	
	private int Code;
	private String Message;
	private Boolean Ok=false;
	private InputStream Stream;

	public Boolean getOk() {
		return Ok;
	}

	public void setOk(Boolean ok) {
		Ok = ok;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}
	/**
	 * @return the stream
	 */
	public InputStream getStream() {
		return Stream;
	}

	/**
	 * @param stream the stream to set
	 */
	public void setStream(InputStream stream) {
		Stream = stream;
	}

	public void close(){
		if (Stream!=null)
			try {
				Stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	/**
	 * Keeps only the text between the first <wrap> and the following </wrap>; for example, wrap
	 * "r" on "x<r>hi</r>y" leaves "hi", and a message without "<r>" is left as is.
	 */
	public ServiceResult trim(String wrap){
		String start="<"+wrap+">";
		String end="</"+wrap+">";
		if (getMessage().indexOf(start)>=0)
			Message=Message.substring(Message.indexOf(start)+start.length(),Message.indexOf(end));		
		return this;
	}
	/**
	 * Longer messages keep their first length chars plus an ellipsis; for example, cut(3) on
	 * "abcdef" gives "abc…", so the result can be length+1 chars long.
	 */
	public ServiceResult cut(int length){
		if (Message.length()>length)
			Message=Message.substring(0,length)+"\u2026";
		return this;
	}
}
