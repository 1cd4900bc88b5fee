/*
 * Stand-in for the ad mediation SDK's extra config, which is not here: the ad colours, hex digits
 * without the leading '#'.
 */
package com.adsmogo.model.obj;

public class Extra {

	public String bgColor;
	public String textColor;
}
