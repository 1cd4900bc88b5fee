package com.mirotro.framework.ui.view.preference;

import android.content.SharedPreferences;

import com.mirotro.framework.configuration.CoreApplication;

/**
 * Keeps one long read position per shelf, keyed "shelf_" plus the shelf id, so shelf 5 uses
 * "shelf_5".
 */
public class ReadPositionReference {
    public static void setReference(int shelfId,long postion)
    {
        SharedPreferences pref = CoreApplication.mPref;
        
        SharedPreferences.Editor editor = pref.edit();
        
        editor.putLong("shelf_" + shelfId, postion);
        
        editor.commit();
    }
    
    public static long getReference(int shelfId)
    {
        SharedPreferences pref = CoreApplication.mPref;
        
        // A shelf with no stored position, or one removed by delReference, reads as 0.
        long position = pref.getLong("shelf_" + shelfId, 0);
        
        return position;
    }
    
    public static void delReference(int shelfId)
    {
        SharedPreferences pref = CoreApplication.mPref;
        
        SharedPreferences.Editor editor = pref.edit();
        
        editor.remove("shelf_" + shelfId);
        
        editor.commit();
    }
}
