/*
 * Shared constants: each VERSION_ value except VERSION_CI1 (zero) is a distinct single bit, so
 * several can be OR-ed together. LEVELS is the number of level slots in the selection layout.
 */
package com.dalsalin.easychinese.cigame;

public class Const {
	public static final int VERSION_CI1      = 0x00;
	public static final int VERSION_TC       = 0x01;	// 00000000000000000000000000000001
	public static final int VERSION_SC       = 0x02;	// 00000000000000000000000000000010
	public static final int VERSION_YN       = 0x04;	// 00000000000000000000000000000100
	public static final int VERSION_CN       = 0x08;
	public static final int VERSION_EN       = 0x10;
	public static final int VERSION_CI2      = 0x20;
	public static final int LEVELS = 8;
}
