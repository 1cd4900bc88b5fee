/*
 * Small helpers shared by the ad code: unit conversion, a hex digest, notifications that open
 * AdSpotActivity, intents for dialing, SMS, sharing and URLs, manifest meta-data lookup and
 * toasts. Most of them swallow exceptions, so a failed intent or lookup leaves the caller with no
 * signal.
 */
package cn.ralrinor.android.ad;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import cn.ralrinor.android.AdSpotActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Common method
 */
public class CommonUtils {

  /**
   * Truncates toward zero: 3dp at density 1.5 gives 4.5, which becomes 4.
   */
  public static int dpToPx(Context context, float dp) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dp * scale);
  }

  /**
   * Get a md5
   */
  public static String md5(String str) 
  {
    // The input is encoded with the platform's default charset before hashing.
    byte[] md5 = str.getBytes();
    char hexDigits[] = { 'c', 'f', '9', 'b', '4', 'a', '6', '5', '8', '3', '7', 'd', 'e', 'a', '0', '1' };
    try 
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(md5);
      md5 = digest.digest();
      int size = md5.length;
      char hex[] = new char[size * 2];
      int k = 0;

      // Each digest byte yields two characters, high nibble first, looked up in hexDigits, so the
      // 16-byte digest becomes 32 characters that match only output built with the same table. The
      // byte is sign-extended, so & 0xf is needed to keep each index within 0..15.
      for (int i = 0; i < size; i++) 
      {
        byte b = md5[i];
        hex[k++] = hexDigits[b >>> 4 & 0xf];
        hex[k++] = hexDigits[b & 0xf];
      }
      return new String(hex);
    }
    catch (NoSuchAlgorithmException e) 
    {
      return null;
    }
  }
  
  public static void showNotification(Context context, int icon, String tickerText,String title,
      String text, int notificationId) 
  {
    try
    {
      NotificationManager notificationManager = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);
      // Clicking the notification opens AdSpotActivity with action DOWNLOADMNG; the caller's id
      // lets a later cancel remove it.
      Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
  
      // The cast needs an Activity context; with any other context the catch below drops the
      // notification.
      Intent notificationIntent = new Intent(((Activity) context).getBaseContext(), AdSpotActivity.class);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      notificationIntent.setAction("DOWNLOADMNG");
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
  
      notification.setLatestEventInfo(context, title, text, contentIntent);
      notificationManager.notify(notificationId, notification);
    } 
    catch (Exception e) 
    {
    }
  }

  public static void dial(Context context, String phoneNumber) 
  {
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void sendSms(Context context, String number, String body) 
  {
    try 
    {
      // Does nothing unless both number and body are non-empty.
      if ((number != null) && (!"".equals(number)) && (body != null) && (!"".equals(body))) 
      {
        Uri smsToUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
      }
    } 
    catch (Exception e) 
    {
    }
  }

  public static void share(Context context, String type, String subject, String text) 
  {
    try 
    {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType(type);
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_TEXT, text);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(Intent.createChooser(intent, "Share"));
    } 
    catch (Exception e) 
    {
    }
  }

  public static void openUrl(Context context, String url) 
  {
    try 
    {
      Uri uri = Uri.parse(url);
      Intent it = new Intent(Intent.ACTION_VIEW, uri);
      it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(it);
    } 
    catch (Exception e) 
    {
    }
  }

  public static String getMetaData(Context context, String meta) 
  {
    String out = "";
    try 
    {
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);

      if (applicationInfo != null) 
      {
        // Concatenation turns any meta-data value into text, so an integer 30 becomes "30". A
        // missing metaData bundle throws, and the blank default is returned.
        out += applicationInfo.metaData.get(meta);

        if (out.trim().equals("")) 
          throw (new Exception());
      }
      return out;
    }
    catch (Exception e) 
    {
    }
    return out;
  }

  /**
   * Get shared preferences by name.
   */
  public static SharedPreferences getSharedPrefs(Context context, String prefname) 
  {
    return context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
  }

  public static void showToast(Context context, String message) 
  {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }
}
