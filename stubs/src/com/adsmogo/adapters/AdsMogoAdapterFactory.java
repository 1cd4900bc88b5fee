/*
 * Stand-in for the ad mediation SDK's adapter factory, which is not here: only the map of loaded
 * adapters, where each adapter class registers its network number when it loads.
 */
package com.adsmogo.adapters;

import java.util.HashMap;

public class AdsMogoAdapterFactory {

	private static final HashMap<Integer, Boolean> loadedMap = new HashMap<Integer, Boolean>();

	public static HashMap<Integer, Boolean> getLoadedMap() {
		return loadedMap;
	}
}
