/*
 * Splits a URL string at its first '?' into a URI and a map of query parameters, which can then be
 * looked up by name. parse returns null for null or empty input. Without a '?', it returns a Req
 * that holds the whole string and an empty map. Otherwise getParamsMap builds the map from the
 * text after the '?'.
 */
package com.example.mytools;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Req {
	// 相应的URI地址
	private String requestURI;
	// 相应的请求参数
	private Map<String, String> parameterMap;

	public Req() {
		this("");
	}

	public Req(String requestURI) {
		this.requestURI = requestURI;
		this.parameterMap = new HashMap<String, String>();
	}

	/**
	 * Keeps the given map itself rather than a copy, so later changes to that map show through
	 * this Req.
	 */
	public Req(String requestURI, Map<String, String> parameterMap) {
		this.requestURI = requestURI;
		this.parameterMap = parameterMap;
	}

	public boolean existsParameter(String name) {
		return this.parameterMap.containsKey(name);
	}

	public String getParamValue(String name) {
		return this.parameterMap.get(name);
	}

	public String getURI() {
		return this.requestURI;
	}

	public static Req parse(String urlString, String encode) {
		if (urlString == null || urlString.length() == 0) {
			return null;
		}
		int questIndex = urlString.indexOf('?');

		Req req = null;
		if (questIndex == -1) {
			// 此url中没有请求参数
			req = new Req(urlString);
		} else {
			// For "?x=1" the URI is the empty string. Any later '?' stays inside the query part.
			String url = urlString.substring(0, questIndex);
			String queryString = urlString.substring(questIndex + 1,
					urlString.length()); // 请求参数部分
			req = new Req(url, getParamsMap(queryString, encode));
		}
		return req;
	}

	private static Map<String, String> getParamsMap(String queryString,
			String encode) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (queryString != null && queryString.length() > 0) {
			int ampersandIndex, lastAmpersandIndex = 0;
			String subStr, param, value;
			String[] paramPair;
			// Each pass takes the text up to the next '&'. For "a=1&b=2", the '&' at index 3 gives
			// "a=1" and moves the start to 4. No '&' follows, so "b=2" is taken and the loop ends.
			// For "a=" the value is "". When a key repeats, its last value wins.
			do {
				ampersandIndex = queryString.indexOf('&', lastAmpersandIndex) + 1;
				if (ampersandIndex > 0) {
					subStr = queryString.substring(lastAmpersandIndex,
							ampersandIndex - 1);
					lastAmpersandIndex = ampersandIndex;
				} else {
					subStr = queryString.substring(lastAmpersandIndex);
				}
				// For a=1=2, split gives three parts and only "1" is kept; for "=x" the key is
				// empty. Values are URL-decoded with encode when it is given.
				paramPair = subStr.split("=");
				param = paramPair[0];
				value = paramPair.length == 1 ? "" : paramPair[1];
				if (encode != null) {
					try {
						value = URLDecoder.decode(value, encode);
					} catch (Exception e) {
						// keep the raw value
					}
				}
				paramsMap.put(param, value);

			} while (ampersandIndex > 0);
		}
		return paramsMap;
	}
}
