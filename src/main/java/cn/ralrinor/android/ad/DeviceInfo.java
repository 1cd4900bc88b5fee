/*
 * Reads device, telephony, display and network facts through Android system services and Build,
 * one static method per fact, each returning a string or number. Failures are swallowed: the
 * string getters return null, and the screen width and height getters return 0 when a call throws.
 * getCellInfo and the network getters depend on the current SIM and active network, so their
 * results can change while the app runs.
 */
package cn.ralrinor.android.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

/**
 * Get the mobile app runs on the device's hardware or software environment.
 */
public class DeviceInfo 
{
  /**
   * Get cellLocation, includes cid, lac, mcc, mnc info.
   */
  public static String getCellInfo(Context context) 
  {
    String result = null;
    try 
    {
      // Output is "cid_lac_mcc_mnc", with the literal null for any field that stayed 0, for
      // example "null_null_null_null" for a non-GSM cell location.
      StringBuffer sb = new StringBuffer();
      // Cell Info
      TelephonyManager tm = null;
      CellLocation cl = null;
      int cid = 0;
      int lac = 0;
      int mcc = 0;
      int mnc = 0;
      // The inner catch keeps whatever fields were read before a failure, so a short operator
      // string still leaves cid and lac in the output.
      try 
      {
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        cl = tm.getCellLocation();
        if (cl instanceof GsmCellLocation) 
        {
          cid = ((GsmCellLocation) cl).getCid();
          lac = ((GsmCellLocation) cl).getLac();
          // The operator string's first three digits are the MCC and the next two the MNC; for
          // "310260" this gives 310 and 26, and any third MNC digit is dropped.
          mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
          mnc = Integer.valueOf(tm.getNetworkOperator().substring(3, 5));
        }
      }
      catch (Exception e) 
      {
      }
      if (cid != 0)
        sb.append(cid).append("_");
      else
        sb.append("null").append("_");

      if (lac != 0)
        sb.append(lac).append("_");
      else
        sb.append("null").append("_");

      if (mcc != 0)
        sb.append(mcc).append("_");
      else
        sb.append("null").append("_");

      if (mnc != 0)
        sb.append(mnc);
      else
        sb.append("null");

      result = sb.toString();
    }
    catch (Exception e) 
    {
    }
    return result;
  }

  /**
   * Get the screen density.
   */
  public static String getScreenDensity(Context context) 
  {
    // Logical density as text, for example "1.5".
    return String.valueOf(context.getResources().getDisplayMetrics().density);
  }

  /**
   * Get the build id.
   */
  public static String getBuildId(Context context) 
  {
    String result = null;
    try 
    {
      result = Build.ID;
    }
    catch (Exception e) 
    {
    }
    return result;
  }

  /**
   * Get device id.
   */
  public static String getDeviceId(Context context) 
  {
    String result = null;
    try 
    {
      // Needs the phone-state permission; without it the call throws and null is returned.
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      result = tm.getDeviceId();
    }
    catch (Exception e) 
    {
    }
    return result;
  }

  /**
   * Get subsriber id.
   */
  public static String getSubscriberId(Context context) 
  {
    String result = null;
    try 
    {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      result = tm.getSubscriberId();
    }
    catch (Exception e) 
    {
    }
    return result;
  }

  public static String getDeviceModel(Context context) 
  {
    String result = null;
    try 
    {
      // Brand and model joined by two dashes.
      result = android.os.Build.BRAND + "--" + android.os.Build.MODEL;
    }
    catch (Exception e) 
    {
    }
    return result;
  }

  public static String getOsVersion(Context context) 
  {
    String result = null;
    try 
    {
      // API level string and release name joined by one dash.
      result = android.os.Build.VERSION.SDK + "-" + android.os.Build.VERSION.RELEASE;
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  /**
   * Get screen size.
   */
  public static String getScreenSize(Context context) 
  {
    String result = null;
    try 
    {
      // The new DisplayMetrics is replaced at once by the application resources' metrics; the
      // result is width first, as in "480S800".
      DisplayMetrics dm = new DisplayMetrics();
      dm = context.getApplicationContext().getResources().getDisplayMetrics();
      int screenWidth = dm.widthPixels;
      int screenHeight = dm.heightPixels;
      result = String.valueOf(screenWidth) + "S" + String.valueOf(screenHeight);
    }
    catch (Exception e) {
    }
    return result;
  }
  
  /**
   * Get screen width.
   */
  public static int getScreenWidth(Context context) 
  {
    int result = 0;
    try 
    {
      DisplayMetrics dm = new DisplayMetrics();
      dm = context.getApplicationContext().getResources().getDisplayMetrics();
      result = dm.widthPixels;
    }
    catch (Exception e) {
    }
    return result;
  }
  
  /**
   * Get screen height.
   */
  public static int getScreenHeight(Context context) 
  {
    int result = 0;
    try 
    {
      DisplayMetrics dm = new DisplayMetrics();
      dm = context.getApplicationContext().getResources().getDisplayMetrics();
      result = dm.heightPixels;
    }
    catch (Exception e) {
    }
    return result;
  }

  /**
   * Display attributes.
   */
  public static String getDisplayInfo(Context context) 
  {
    String result = null;
    try
    {
      DisplayMetrics dm = new DisplayMetrics();
      dm = context.getApplicationContext().getResources().getDisplayMetrics();
  
      int widthPixels = dm.widthPixels;
      int heightPixels = dm.heightPixels;
      float density = dm.density;
      float xdpi = dm.xdpi;
      float ydpi = dm.ydpi;
      String display = "";
      // Multi-line text with one metric per line, for reading rather than parsing.
      display += "The absolute width:" + String.valueOf(widthPixels) + "pixels" + "\n";
      display += "The absolute heightin:" + String.valueOf(heightPixels) + "pixels" + "\n";
      display += "The logical density of the display.:" + String.valueOf(density) + "" + "\n";
      display += "X dimension :" + String.valueOf(xdpi) + "pixels per inch" + "\n";
      display += "Y dimension :" + String.valueOf(ydpi) + "pixels per inch" + "\n";
      result = display;
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  /**
   * Judge network is have.
   */
  public static boolean isNetworkConnected(Context context) 
  {
    boolean result = false;
    try 
    {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();
  
      // True only for an active network that is already connected, not one that is still
      // connecting.
      if (ni != null && ni.isConnected()) 
      {
        result = true;
      }
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  /**
   * Get the active network's type name, e.g. WIFI or MOBILE.
   */
  public static String getNetworkName(Context context) 
  {
    String result = null;
    try 
    {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();
      if (ni != null) 
      {
        // Null when there is no active network.
        result = ni.getTypeName();
      }
    }
    catch (Exception e) 
    {
    }
    return result;
  }

  /**
   * Get the network operator's name.
   */
  public static String getCarrierName(Context context) 
  {
    String result = null;
    try 
    {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      result = tm.getNetworkOperatorName();
    }
    catch (Exception e) 
    {
    }
    return result;
  }
}
