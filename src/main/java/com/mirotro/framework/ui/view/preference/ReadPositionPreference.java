/*
 * Static helpers over the app-wide SharedPreferences in CoreApplication.mPref that set, read and
 * remove a shelf's position; each write opens its own editor.
 */
package com.mirotro.framework.ui.view.preference;

import android.content.SharedPreferences;

import com.mirotro.framework.configuration.CoreApplication;

/**
 * Keeps one long read position per shelf, keyed "shelf_" plus the shelf id, so shelf 5 uses
 * "shelf_5".
 */
public class ReadPositionPreference {
    public static void setPosition(int shelfId,long position)
    {
        SharedPreferences pref = CoreApplication.mPref;
        
        SharedPreferences.Editor editor = pref.edit();
        
        // Any long is stored, negative values included; nothing checks that the shelf exists.
        editor.putLong("shelf_" + shelfId, position);
        
        // commit writes synchronously on the calling thread, so a later getPosition sees the
        // value; the boolean that commit returns is ignored.
        editor.commit();
    }
    
    public static long getPosition(int shelfId)
    {
        SharedPreferences pref = CoreApplication.mPref;
        
        // A shelf with no stored position, or one removed by delPosition, reads as 0.
        long position = pref.getLong("shelf_" + shelfId, 0);
        
        return position;
    }
    
    public static void delPosition(int shelfId)
    {
        SharedPreferences pref = CoreApplication.mPref;
        
        SharedPreferences.Editor editor = pref.edit();
        
        editor.remove("shelf_" + shelfId);
        
        editor.commit();
    }
}
