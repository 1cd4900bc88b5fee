/*
 * Saves the reader's font size and line spacing as ints in CoreApplication.mPref, and the getters
 * return built-in defaults for any key that was never written.
 */
package com.mirotro.framework.ui.view.preference;

import android.app.Activity;
import android.content.SharedPreferences;

import com.mirotro.framework.configuration.CoreApplication;

public class FontPreference {
	public static int getFontSize(Activity activity){
		SharedPreferences pref = CoreApplication.mPref;

		int font_size;
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

		// Screen height only chooses the default: with no saved size, a display 1280 pixels tall
		// gets 28 and one 480 tall gets 22, while a saved value is returned on any screen.
		if(screenHeight>=800){
			font_size=pref.getInt("font_size", 28);
		}else{
			font_size=pref.getInt("font_size", 22);
		}
		return font_size;
	}

	public static void setFontSize( int fontSize){
		SharedPreferences pref = CoreApplication.mPref;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("font_size", fontSize);
		editor.commit();
	}
	
	public static int getLineSpacing(){
		SharedPreferences pref = CoreApplication.mPref;
		int line_spacing=pref.getInt("line_spacing", 18);
		return line_spacing;
	}
	
	public static void setLineSpacing(int line_spacing){
		SharedPreferences pref = CoreApplication.mPref;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("line_spacing", line_spacing);
		editor.commit();
	}

}
