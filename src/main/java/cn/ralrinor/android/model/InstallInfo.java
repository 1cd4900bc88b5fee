/*
 * Keeps the pending install's source, ad id, rsd, extra value, point amount and ad type in static
 * fields, which PackageChangeReceiver reads when the app's package is added or changed.
 */
package cn.ralrinor.android.model;

/**
 * All state is static, so one install record is shared process-wide.
 */
public class InstallInfo {

	public static String getAdType() {
		return adType;
	}

	public static void setAdType(String adType) {
		InstallInfo.adType = adType;
	}

	/**
	 * Numeric text: the receiver parses it with Long.parseLong to add points, so a non-numeric
	 * value makes that step throw.
	 */
	private static String pulsCent = null;
	private static String adType = null;

	public static String getPulsCent() {
		return pulsCent;
	}

	public static void setPulsCent(String pulsCent) {
		InstallInfo.pulsCent = pulsCent;
	}

	private static String ext = null;

	public static String getInstallFrom() {
		return installFrom;
	}

	public static void setInstallFrom(String installFrom) {
		InstallInfo.installFrom = installFrom;
	}

	public static String getExt() {
		return ext;
	}

	public static void setExt(String ext) {
		InstallInfo.ext = ext;
	}

	/**
	 * The receiver compares this with "ADWALL" and "APK_INSTALL"; any other value starts no task.
	 */
	private static String installFrom = null;
	private static String adId = null;
	private static String rsd = null;

	public static String getAdId() {
		return adId;
	}

	public static void setAdId(String adId) {
		InstallInfo.adId = adId;
	}

	public static String getRsd() {
		return rsd;
	}

	public static void setRsd(String rsd) {
		InstallInfo.rsd = rsd;
	}

	/**
	 * An instance method that prints static fields, so every instance gives the same text.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("install_from:" + getInstallFrom() + ";");
		sb.append("adid:" + getAdId() + ";");
		sb.append("ext:" + getExt() + ";");
		sb.append("rsd:" + getRsd() + ";");
		sb.append("pulsCent:" + getPulsCent() + ";");
		sb.append("type:" + getAdType() + ";");
		return sb.toString();
	}
}
