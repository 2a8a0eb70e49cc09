/*
 * Plain holder pairing a title string with its text; both fields are public.
 */
package com.example.classes;

public class TitleText {
	public String Title;
	public String Text;
}
