/*
 * Map of MyIntent objects keyed by their right code.
 */
package com.example.classes;

import java.util.HashMap;

public class MyIntentManager {
	private HashMap<String, MyIntent> Datas = new HashMap<String, MyIntent>();

	public HashMap<String, MyIntent> getDatas() {
		return Datas;
	}

	public void add(MyIntent intent) {
		// A later intent with the same right code replaces the earlier one, and get returns null
		// for a code never added.
		Datas.put(intent.getRightCode(), intent);
	}

	public MyIntent get(String rightCode) {
		return Datas.get(rightCode);
	}

}
