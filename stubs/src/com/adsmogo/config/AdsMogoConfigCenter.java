/*
 * Stand-in for the ad mediation SDK's config center, which is not here: the ad type of the layout
 * (2 banner, 128 full screen) and the current config data with its extra.
 */
package com.adsmogo.config;

import com.adsmogo.model.obj.Extra;

public class AdsMogoConfigCenter {

	public int adType = 2;
	public final ConfigDataList adsMogoConfigDataList = new ConfigDataList();

	public int getAdType() {
		return adType;
	}

	public static class ConfigDataList {
		public final ConfigData curConfigData = new ConfigData();

		public ConfigData getCurConfigData() {
			return curConfigData;
		}
	}

	public static class ConfigData {
		public final Extra extra = new Extra();

		public Extra getExtra() {
			return extra;
		}
	}
}
