/*
 * Keeps the reading theme as an index into seven-entry lists built in parallel, so position i in
 * every list belongs to the same theme. setTheme saves the index together with the background
 * color and font color found at that index, and the getters read those keys back from
 * CoreApplication.mPref. Because the colors are copied when the theme is saved, getThemeBg and
 * getThemeFontColor never consult the lists, while getTheme looks up the drawable from the stored
 * index on each call.
 */
package com.mirotro.framework.ui.view.preference;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.evreno.wanjuan.R;
import com.mirotro.framework.configuration.CoreApplication;

import java.util.ArrayList;

public class ThemePreference {
	
	public static int getTheme(){
		ArrayList<Integer> realBgViews = getRealBgViews();
		SharedPreferences pref = CoreApplication.mPref;
		int read_bg=pref.getInt("read_read_bg", 0);
		// A stored index outside 0 to 6 makes get throw IndexOutOfBoundsException, and with
		// nothing stored, index 0 gives the first drawable.
		int itemid = realBgViews.get(read_bg);
		return itemid;
	}

	// 当前主题所在的位置
	public static int getThemeMode(){
		SharedPreferences pref = CoreApplication.mPref;
		int read_bg=pref.getInt("read_read_bg", 0);
		return read_bg;
	}
	
	public static  void setTheme(int bg){
		SharedPreferences pref = CoreApplication.mPref;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("read_read_bg", bg);
		// These lookups run before commit, so a bad index throws here and nothing this call put
		// into the editor is saved.
		editor.putInt("read_read_bg_bg", getFBgViews().get(bg));
		editor.putInt("read_font_color", getTextColor().get(bg));
		editor.commit();
	}
	
	public static int getThemeBg(){
        SharedPreferences pref = CoreApplication.mPref;
        
        // This fallback equals entry 0 of getFBgViews, and the font color fallback below equals
        // entry 0 of getTextColor, so an unsaved theme reads as theme 0.
        int color = pref.getInt("read_read_bg_bg", Color.parseColor("#D6CDB1"));
        
        return color;
	}
	
	public static int getThemeFontColor(){
        SharedPreferences pref = CoreApplication.mPref;
        
        int color = pref.getInt("read_font_color", Color.parseColor("#61483F"));
        
        return color;
	}
	
	public static ArrayList<Integer> getTextColor(){
		ArrayList<Integer> textColorViews = new ArrayList<Integer>();
		textColorViews.add(Color.parseColor("#61483F"));
		textColorViews.add(Color.parseColor("#5a0018"));
		textColorViews.add(Color.parseColor("#EFF3F7"));
		textColorViews.add(Color.parseColor("#E7D7B5"));
		textColorViews.add(Color.parseColor("#101c00"));
		textColorViews.add(Color.parseColor("#182810"));
		textColorViews.add(Color.parseColor("#868686"));
		return textColorViews;
	}
	
	public static ArrayList<Integer> getFBgViews() {
		ArrayList<Integer> bgColors = new ArrayList<Integer>();
		bgColors.add(Color.parseColor("#D6CDB1"));
		bgColors.add(Color.parseColor("#ECCEC2"));
		bgColors.add(Color.parseColor("#305D82"));
		bgColors.add(Color.parseColor("#4C361B"));
		bgColors.add(Color.parseColor("#f9f9f9"));
		bgColors.add(Color.parseColor("#dbead2"));
		bgColors.add(Color.parseColor("#141414"));
		return bgColors;
	}
	
	public static ArrayList<Integer> getBgViews() {
		ArrayList<Integer> imageViews = new ArrayList<Integer>();
		imageViews.add(R.drawable.style01);
		imageViews.add(R.drawable.style02);
		imageViews.add(R.drawable.style03);
		imageViews.add(R.drawable.style04);
		imageViews.add(R.drawable.style05);
		imageViews.add(R.drawable.style06);
		imageViews.add(R.drawable.style07);
		return imageViews;
	}

	public static ArrayList<Integer> getRealBgViews() {
		ArrayList<Integer> imageViews = new ArrayList<Integer>();
		imageViews.add(R.drawable.read_bg_1);
		imageViews.add(R.drawable.read_bg_2);
		imageViews.add(R.drawable.read_bg_3);
		imageViews.add(R.drawable.read_bg_4);
		imageViews.add(R.drawable.read_bg_5);
		imageViews.add(R.drawable.read_bg_6);
		imageViews.add(R.drawable.read_bg_7);
		return imageViews;
	}
	

}
