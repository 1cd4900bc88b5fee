/*
 * Keeps a point balance as DES-encrypted text in shared preferences. getPoints reads and decrypts
 * the stored value and writes an initial entry when none exists. addPoints and subtractPoints
 * change the balance only when the entry already exists; each reads the total through getPoints
 * and writes the re-encrypted result back with a synchronous commit.
 */
package cn.ralrinor.android.ad;

import android.content.Context;
import android.content.SharedPreferences;

public class PointStore {
	/**
	 * Reassigned by every call, so it only holds the most recently fetched handle.
	 */
	private static SharedPreferences prefs;
	public static long getPoints(Context context) {
		long totalPoints = 0;
		prefs = CommonUtils.getSharedPrefs(context, "");
		String PTS="";
		if (prefs.contains(PTS)) {
			String pointsEn = prefs.getString(PTS, "");
			String pointsDe = DesCrypto.decrypt(pointsEn);
			// Long.parseLong throws NumberFormatException when the decrypted text is null or not a
			// number.
			totalPoints = Long.parseLong(pointsDe);
		} else {
			prefs.edit().putString(PTS, DesCrypto.encrypt(""))
					.commit();
		}
		return totalPoints;
	}
	/**
	 * Returns false and changes nothing when there is no stored entry; the balance is not checked
	 * first, so it may go below zero.
	 */
	public static boolean subtractPoints(Context context,long pts) {
		boolean result = false;
		String PTS="";
		prefs = CommonUtils.getSharedPrefs(context, "");
		if (prefs.contains(PTS)) {
			long totalPoints = getPoints(context);
			totalPoints -= pts;
			prefs.edit().putString(PTS, DesCrypto.encrypt(totalPoints+ ""))
					.commit();
			result = true;
		}
		return result;

	}

	public static boolean addPoints(Context context, long pts) {
		String PTS="";
		boolean result = false;
		prefs = CommonUtils.getSharedPrefs(context, "");
		if (prefs.contains(PTS)) {

			long totalPoints = getPoints(context);
			totalPoints += pts;
			prefs.edit().putString(PTS, DesCrypto.encrypt(totalPoints+ ""))
					.commit();
			result = true;
		}

		return result;
	}
	
}
