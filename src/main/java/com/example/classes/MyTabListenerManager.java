/*
 * Ordered list of tab listeners, where a listener's index is its tab or page position.
 */
package com.example.classes;

import java.util.ArrayList;

public class MyTabListenerManager {
	private ArrayList<MyTabListener> Listeners = new ArrayList<MyTabListener>();

	public void add(MyTabListener listener) {
		Listeners.add(listener);
	}

	public ArrayList<MyTabListener> getListeners() {
		return Listeners;
	}

	public MyTabListener get(int position) {
		MyTabListener result = null;

		// An out-of-range index returns null instead of throwing; with 3 listeners, both get(3)
		// and get(-1) give null.
		if (position >= 0 && position < Listeners.size())
			result = Listeners.get(position);

		return result;
	}

	public int getSize() {
		return Listeners.size();
	}
}
