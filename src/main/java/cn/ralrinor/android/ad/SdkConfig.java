/*
 * Holds the SDK settings in static fields and resolves each one lazily: a value set in code wins,
 * then the app manifest's meta-data, then the ADUU_PREFS shared preferences. The setters only
 * change the static field, and only saveUuid writes to preferences. The numeric getters clamp
 * their values and fall back to defaults when parsing fails, and resolved values stay cached for
 * the life of the process.
 */
package cn.ralrinor.android.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sdk basic configuration
 */
public class SdkConfig 
{
  private static String appId;
  private static String appSecret;
  private static String changeMode;
  private static int interval; 
  private static int spotTime; 
  private static String channel; 
  private static String uuid; 
  private static boolean updateMode;
  
  public static String getUuid(Context context) 
  {
    // Only a non-empty uuid is cached; an empty or missing one is read from preferences again on
    // every call.
    if(uuid == null || uuid.length()==0) 
    {
      SharedPreferences pref = context.getSharedPreferences("ADUU_PREFS", Context.MODE_PRIVATE);
      uuid = pref.getString("uuid", null);
    }
    return uuid;
  }

  public static void setSpotTime(int spotTime) 
  {
    SdkConfig.spotTime = spotTime;
  }

  /**
   * A null or empty uuid removes the key. The static field is not touched, so a uuid that is
   * already cached is still returned by getUuid.
   */
  public static void saveUuid(Context context,String uuid) 
  {
    SharedPreferences pref = context.getSharedPreferences("ADUU_PREFS", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();    
    if(uuid == null || uuid.length()==0) 
      editor.remove("uuid");
    else 
      editor.putString("uuid", uuid);
    
    editor.commit();
  }
  
  public static void setChannel(String channel) 
  {
    SdkConfig.channel = channel;
  }
  
  public static void setUpdateMode(boolean updateMode) 
  {
    SdkConfig.updateMode = updateMode;
  }
  
  public static String getAppId(Context context) 
  {
    try 
    {
      // A null field means unresolved; an empty meta-data value still falls through to
      // preferences, whose default is an empty string.
      if(SdkConfig.appId == null) 
      {
        SdkConfig.appId = CommonUtils.getMetaData(context, "ADUU_SDK_APP_ID");
      }
      if(SdkConfig.appId == null || SdkConfig.appId.length()==0) 
      {
        SharedPreferences pref = context.getSharedPreferences("ADUU_PREFS", Context.MODE_PRIVATE);
        SdkConfig.appId = pref.getString("appid","");
      }
    }
    catch (Exception e) 
    {
    }
    return SdkConfig.appId;
  }

  public static void setInterval(int interval) 
  {
    SdkConfig.interval = interval;
  }
  
  public static void setAppId(String appId) 
  {
    SdkConfig.appId = appId;
  }

  public static String getAppSecret(Context context) 
  {
    try 
    {
      if(SdkConfig.appSecret == null) 
      {
        SdkConfig.appSecret = CommonUtils.getMetaData(context, "ADUU_SDK_APP_SEC");
      }
      if(SdkConfig.appSecret == null || SdkConfig.appSecret.length()==0) 
      {
        SharedPreferences pref = context.getSharedPreferences("ADUU_PREFS", Context.MODE_PRIVATE);
        SdkConfig.appSecret = pref.getString("appsec","");
      }
    }
    catch (Exception e) 
    {
    }
    return SdkConfig.appSecret;
  }

  public static void setAppSecret(String appSecret) 
  {
    SdkConfig.appSecret = appSecret;
  }

  public static int getInterval(Context context) 
  {
    int result = 30;
    try 
    {
      // Zero means unset, so a missing or non-numeric meta-data value throws here, leaves the
      // field at 0 and makes this call return 30; the lookup is tried again on the next call.
      if(SdkConfig.interval == 0) 
      {
        SdkConfig.interval = Integer.parseInt(CommonUtils.getMetaData(context, "ADUU_SDK_INTERVAL"));
      }
      // -9 is kept as it is; any other value at or below 20 is raised to 20, so 10 becomes 20
      // while 45 stays 45.
      if(SdkConfig.interval==-9) 
      { 
    	  SdkConfig.interval = -9;
      }else if(SdkConfig.interval<=20&&SdkConfig.interval!=-9) 
      {
    	  SdkConfig.interval = 20;   
      }
      result = SdkConfig.interval;
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  public static void setChangeMode(String changeMode) 
  {
    SdkConfig.changeMode = changeMode;
  }

  public static String getChangeMode(Context context) 
  {
	  // "0" comes back only if the lookup throws; otherwise an empty preference value is returned
	  // as an empty string.
	  String result = "0";
    try 
    {
      if(SdkConfig.changeMode == null) 
      {
    	  SdkConfig.changeMode = CommonUtils.getMetaData(context, "ADUU_SDK_CHANGE_MODE");
      }
      if(SdkConfig.changeMode == null || SdkConfig.changeMode.length()==0) 
      {
        SharedPreferences pref = context.getSharedPreferences("ADUU_PREFS", Context.MODE_PRIVATE);
        SdkConfig.changeMode = pref.getString("changemode","");
      }
      result = SdkConfig.changeMode;
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  public static String getChannel(Context context) 
  {
    // This getter has no try block, so an exception from the lookup reaches the caller.
    if(SdkConfig.channel == null) 
    {
      SdkConfig.channel = CommonUtils.getMetaData(context, "ADUU_SDK_APP_CHANNEL");
    }
    if(SdkConfig.channel == null || SdkConfig.channel.length()==0) 
    {
      SharedPreferences pref = context.getSharedPreferences("ADUU_PREFS", Context.MODE_PRIVATE);
      SdkConfig.channel = pref.getString("channelid","");
    }
    return SdkConfig.channel;
  }
  
  public static int getSpotTime(Context context) 
  {
    int result = 5;
    try 
    {
      if(SdkConfig.spotTime == 0) 
      {
        // Meta-data is parsed only while the field is unset, and a parse failure returns 5 and
        // retries on the next call. The value is then clamped to 5..60, so 3 becomes 5 and 90
        // becomes 60.
        SdkConfig.spotTime = Integer.parseInt(CommonUtils.getMetaData(context, "ADUU_SDK_SPOT_TM"));
      }
      if(SdkConfig.spotTime<=5)
        SdkConfig.spotTime=5;
      if(SdkConfig.spotTime>=60)
        SdkConfig.spotTime=60; 
      result = SdkConfig.spotTime;
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  public static boolean getUpdateMode(Context context) 
  {
    boolean result = false;
    try 
    {
      AppLogger.log("init", SdkConfig.updateMode+"");
      // Only meta-data "1" or a stored true turns the mode on, and once true it is cached and
      // neither source is read again. Meta-data "0" does not override a stored true.
      if(updateMode == false)
      {
        String updatetmp = CommonUtils.getMetaData(context, "ADUU_SDK_UPDATEMODE");
        if(updatetmp.equals("0"))
          updateMode = false;
        if(updatetmp.equals("1"))
          updateMode = true;
      }
      if(updateMode == false)
      {
        SharedPreferences pref = context.getSharedPreferences("ADUU_PREFS", Context.MODE_PRIVATE);
        SdkConfig.updateMode = pref.getBoolean("updatemode", false);
      }
      
      result = SdkConfig.updateMode;
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
}
