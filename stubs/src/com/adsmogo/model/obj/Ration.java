/*
 * Stand-in for the ad mediation SDK's ration (one ad network's share of a layout), which is not
 * here: the network key and the test-mode flag the adapters read.
 */
package com.adsmogo.model.obj;

public class Ration {

	public String key;
	public boolean testmodel;
}
