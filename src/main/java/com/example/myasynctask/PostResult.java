/*
 * Holds a task outcome: status code, message text and typed payload.
 */
package com.example.myasynctask;

/**
 * 提交返回数据,其中msg不为""时有报错信息或需要返回的消息
 *
 */
public class PostResult<T> {
	public int what ;
	public String msg ;
	public T data;
}
