/*
 * Build settings: number of playable levels, whether ads are shown, and debug switches.
 */
package com.dalsalin.easychinese.cigame;

public class Config {
	public static final int VERSION = 37;
	public static final int LEVELS = VERSION==Const.VERSION_CI1 ? 8 : 8;
	public static final boolean HASAD = true;
	public static final boolean DEBUG = true;	
	public static final int LEVEL = DEBUG ? 1 : 1;
}
