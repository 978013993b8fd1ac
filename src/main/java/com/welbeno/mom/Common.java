package com.welbeno.mom;

/** Values shared between the community screens. */
public class Common {
	/** Id of the circle type whose tab is shown (set by QuanFragment, read when publishing). */
	public static String typeid;
}
