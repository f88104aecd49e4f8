/*
 * Same page as Help, showing a different string.
 */
package com.alsatro.rod;

/**
 * Info screen: the text about the game in a scrolling view, made like Help.
 */
public class I extends Help {
	{
		text = R.string.info_text;
	}
}
