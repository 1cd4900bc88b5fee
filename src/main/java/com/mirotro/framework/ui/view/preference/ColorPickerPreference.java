/*
 * Saves and reads the user's text color as an int under the "text_color" key in
 * CoreApplication.mPref, which must be set before either method is called.
 */
package com.mirotro.framework.ui.view.preference;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.mirotro.framework.configuration.CoreApplication;

public class ColorPickerPreference {

    public static int getTextColor()
    {
        SharedPreferences pref = CoreApplication.mPref;
        
        // If nothing has been saved yet, the fallback is the same color that ThemePreference uses
        // as the font color of its first theme.
        int color = pref.getInt("text_color", Color.parseColor("#61483F"));
        
        return color;
    }
    
    public static void setTextColor(int color)
    { 
        SharedPreferences pref = CoreApplication.mPref;
        
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("text_color", color);
        
        editor.commit();
    } 
    

}
