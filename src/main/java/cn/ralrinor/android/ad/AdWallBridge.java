package cn.ralrinor.android.ad;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.ralrinor.android.AdSpotActivity;

import java.io.File;
import java.util.Map;

public class AdWallBridge {
	Context context;
	public static WebView webView = null;
	
	int notificationId = 2;
	private Handler handler = null;
	NotificationManager notificationManager = null;
	
	public AdWallBridge(Context context, WebView webView){
		if(context != null){
			this.context = context;
		}
		
		if(webView != null){
			this.webView = webView;
		}
		
		if(handler == null){
			this.handler = new Handler();
		}
	}
	
	public Map readApkInfo(File apk) {
		return ApkDownloader.getApkInfo(context, apk);
	}
    
	//返回：包的versionName
	@JavascriptInterface
	public String getInstalledVersion(String packageName) {
		return ApkDownloader.checkUpdates(context, packageName);
	}
	
	@JavascriptInterface
	public boolean checkAppVersion(String packageName, int versionCode, String versionName) {
		return ApkDownloader.isInstalledSameVersion(context, packageName, versionCode, versionName);
	} 
	
	//检测当前应用版本是否需要升级
	@JavascriptInterface
	public boolean isUpdateNeeded(String packageName, int versionCode, String versionName) {
		return ApkDownloader.isInstalledOlder(context, packageName, versionCode, versionName);
	}
	
	//获取积分墙的连接地址
	@JavascriptInterface
	public String getAdWallUrl() {
		return AdRequestManager.getInstance(context).getAdWallUrl(0);
	}
	
	@JavascriptInterface
	public void sendBroadcast(String url){
		try {
			CommonUtils.openUrl(context,url);
		}catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void openWebActivity(String url,String rsd){
		try {
			Intent i  = new Intent(context,AdSpotActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction("WEB");
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putString("rsd", rsd);
			i.putExtras(b);
			context.startActivity(i);
		} catch (Exception e){
		}
	}
	
	@JavascriptInterface
	public void openHtml5Activity(String url){
		Intent i  = new Intent(context,AdSpotActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction("HTML5");
		Bundle b = new Bundle();
		b.putString("url", url);
		i.putExtras(b);
		context.startActivity(i);
	}

	@JavascriptInterface
	public String getSdkVersion() {
		String version = null;
		try {
			version = android.os.Build.VERSION.SDK;
		} catch(Exception e) {
			
		}
		return version;
	}
	
	//分享应用
	@JavascriptInterface
	public void sendAdEvent(String title, String content, String url) {
		try {
			CommonUtils.share(context, title, content, url);
		} catch(Exception e) {}
	}
	
	@JavascriptInterface
	public void showNotification(int icon,String tickerText, String messageTitle, String message) {
		try {
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
			Intent notificationIntent = new Intent(((Activity)context).getBaseContext(), AdSpotActivity.class); 
			notificationIntent.setAction("DOWNLOADMNG");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
			 notification.setLatestEventInfo(context, messageTitle, message, contentIntent) ;
			 notificationManager.notify(notificationId, notification);
		} catch(Exception e) {}
	}
	
	//java调js函数actStart
	@JavascriptInterface
	public boolean postActStart(final String jsonStr) {
		boolean ok = false; 
		try {
			 ok = handler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:actStart('"+escapeJsString(jsonStr)+"')");
				}
			});
		 }catch (Exception e) {
		 }
		
		return ok;
	}
	
	//java调js函数actResume
	@JavascriptInterface
	public boolean postActResume(final String jsonStr) {
		boolean ok = false; 
        try {
 		    ok = handler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:actResume('"+escapeJsString(jsonStr)+"')");
				}
			});	
        }catch (Exception e) {
        }
        
		return ok;
	}
	
	//java调js函数actPause
	@JavascriptInterface
	public boolean postActPause(final String jsonStr) {
		boolean ok = false; 
        try {
 		   ok = handler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:actPause('"+escapeJsString(jsonStr)+"')");		
				}
			});	 
        }catch (Exception e) {
        }
				
		return ok;
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c < 0x80 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	//java调js函数actEnd
	@JavascriptInterface
	public boolean postActEnd(final String jsonStr) {
		boolean ok = false; 
 		try {
 			ok = handler.post(new ActEndTask(this,jsonStr));
         }catch (Exception e) {
         }
		 
		return ok;
	}
	
	@JavascriptInterface
	public void runAction(String packageName,String activityName) {
		CommonUtils.sendSms(context,packageName, activityName);
	}
	
	@JavascriptInterface
	public String getDeviceId(){
		return SdkConfig.getUuid(context);		
	}
	
	@JavascriptInterface
	public String getMacAddress(){
		return SdkConfig.getAppId(context);		
	}

	@JavascriptInterface
	public String getImsi(){
		return SdkConfig.getAppSecret(context);
	}
	
	@JavascriptInterface
	public String getNetworkName(){
		return DeviceInfo.getNetworkName(context);
	}
	
	@JavascriptInterface
	public String getCarrierName(){
		return DeviceInfo.getCarrierName(context);
	}
	
	@JavascriptInterface
	public String getDeviceModel(){
		return DeviceInfo.getDeviceId(context);
	}
	@JavascriptInterface
	public String getDeviceBrand(){
		return DeviceInfo.getSubscriberId(context);
	}
	@JavascriptInterface
	public String getAppVersionName(){
		return DeviceInfo.getScreenSize(context);
	}
	@JavascriptInterface
	public  int getAppVersionCode(){
		return DeviceInfo.getScreenWidth(context);
	}
	@JavascriptInterface
	public  int getScreenWidth(){
		return DeviceInfo.getScreenHeight(context);
	}
	@JavascriptInterface
	public  String getScreenHeight(){
		return DeviceInfo.getDisplayInfo(context);
	}
    
	/**
	 * return 服务器上的点数
	 */
	@JavascriptInterface
	public String addOnlineCent(long cent) {
		return AdRequestManager.getInstance(context).addOnlineCent(cent);
	}
	
	/**
	* return 服务器上的点数
	*/
	@JavascriptInterface
	public String subOnlineCent(long cent) {
		return AdRequestManager.getInstance(context).subOnlineCent(cent);
	}
	
	/**
	 * return 服务器上的金币数
	 */
	@JavascriptInterface
	public String getOnlineCent() { 
		return AdRequestManager.getInstance(context).getOnlineCent();
	}

	@JavascriptInterface
	public boolean addCent(long n) { 
		return  PointStore.addPoints(context, n);
	} 

	@JavascriptInterface
	public long getCent() { 
		return  PointStore.getPoints(context);
	}
	
	@JavascriptInterface
	public boolean isCentEnough(long n) { 
		return  PointStore.subtractPoints(context, n);
	}
	
	@JavascriptInterface
	public void closeActivity() { 
		((Activity)context).finish();
	}
	
    @JavascriptInterface
    public void showToast(String toast) { 
    	Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}
    

    /**
     *  读取apk文件的包名
     *  @param apk
     *  @return String strPackage
     */
	public String readFile(File apk) {
		return ApkDownloader.getApkPackageName(context,apk);
	}
	
	/**
     * @param strPackage
     */
	@JavascriptInterface
	public boolean installApp(String strPackage) {
        return ApkDownloader.launchApp(context,strPackage);
	}
	
	@JavascriptInterface
	public boolean isInstalled(String url) {
		return ApkDownloader.isDownloaded(context, url);
	}
	
	@JavascriptInterface
	public boolean isDownloading(String url) {
		return ApkDownloader.isDownloading(context, url);		
	}
	
	@JavascriptInterface
	public boolean isDownloadPaused(String url) {
		return ApkDownloader.isNotDownloaded(context, url);
	}
	
	@JavascriptInterface
	public boolean isDownloadWaiting(String url) {
		return ApkDownloader.isDownloadInterrupted(context, url);
	}
	
	@JavascriptInterface
	public boolean isDownloadCancelled(String url) {
		return ApkDownloader.isDownloadComplete(context, url);
	}
	
	/**
	 * 下载或者安装应用
	 */
	@JavascriptInterface
	public void downloadAndInstall(final String ext, final String adId, final String rsd, String url, final String plusCent, final String adtype) {
		try {
			String state= Environment.getExternalStorageState();
			String end = url.substring(url.lastIndexOf("."), url.length());
			String head = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
			String appName = head + end;
			final File app = FileUtils.getCacheFile(context, appName);
			if(Environment.MEDIA_MOUNTED.equals(state)){
				//新建一个线程来获取数据
				final Thread downLoadThread = new Thread(new AppDownloadRunnable(ext, adId, rsd, head, end, url, appName, plusCent, adtype));
				if(app != null){
					boolean canInstall = (readFile(app) == null || readFile(app).length() == 0); 
					boolean canDownload = (isDownloadWaiting(url) || isDownloadPaused(url)); 
					if (canDownload) {//条件满足，才可以下载
						TaskLauncher.startAdWallTask(context, ext, adId, rsd, 1);
						if(DeviceInfo.isNetworkConnected(context)){
							downLoadThread.start();
						} else {
							CommonUtils.showToast(context,LocaleStrings.getLocalizedString("networkingfails"));
						}
					} else if(!isDownloading(url)) {
						if(canInstall){
							startInstallActivity(app, ext, adId, rsd, plusCent, adtype);
						}
						
						if (!canInstall) {
							installApp(readFile(app));
						}
					} 
					
					if(isDownloading(url)) {
						showToast(LocaleStrings.getLocalizedString("downloading"));
					}
				}
			}
		 } catch (Exception e) {
		 }
	 }
	
	private class AppDownloadRunnable implements Runnable {
		private String ext, adId, rsd, head, end, url, appName, plusCent, adtype;  
		
		AppDownloadRunnable(String ext, String adId, String rsd, String head, String end, String url, String appName, String plusCent, String adtype) {
			this.ext = ext;
			this.adId = adId;
			this.rsd = rsd;
			this.head = head;
			this.end = end;
			this.url = url;	
			this.appName = appName;
			this.plusCent = plusCent;
			this.adtype = adtype;
		}
		
		public void run() {
			ApkDownloader.downloadApp(context, ext, adId, rsd, head, end, url, appName, plusCent, adtype);
		}
	}
	
	public void startInstallActivity(File file, String ext, String adId, String rsd, String plusCent, String adtype){
		try {
			Intent i  = new Intent(context,AdSpotActivity.class);
			i.setAction("INSTALL_RUN");
			Bundle b = new Bundle();
			b.putString("file", file.getName());
			b.putString("install_from", "ADWALL");
			b.putString("ext", ext);
			b.putString("adId", adId);
			b.putString("rsd", rsd);   
			b.putString("plusCent", plusCent);
			b.putString("type", adtype);
			i.putExtras(b);
			context.startActivity(i);
		} catch (Exception e){
		}
	}
}
