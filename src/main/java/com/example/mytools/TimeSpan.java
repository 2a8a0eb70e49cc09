/*
 * Holds a time difference in public fields; isGreater counts an equal delta as greater only when
 * remainder is positive.
 */
package com.example.mytools;

public class TimeSpan {
	public long totalMintes;
	public long delta;
	public double deltaF;
	public long remainder;
	public boolean isGreater(long ms){
		if(this.delta>ms) return true;
		else if(this.delta==ms&&this.remainder >0){
			return true;
		}
		return false;
	}
}
