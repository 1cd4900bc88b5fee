package cn.ralrinor.android.ad;

import android.content.Context;
import android.text.TextUtils;

import cn.ralrinor.android.AdView;
import cn.ralrinor.android.InterstitialAd;
import cn.ralrinor.android.download.InterstitialManager;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AdRequestManager {
	private static AdRequestManager instance = null;
	Context context;
	
	private AdRequestManager(Context context){
		this.context = context;
		
		if(TextUtils.isEmpty(SdkConfig.getUuid(context))){
			register();
		}
	}
	
	public static AdRequestManager getInstance(Context context){
		if(instance == null){
			synchronized(AdRequestManager.class){
				if(instance == null){
					instance = new AdRequestManager(context); 
				}
			}
		} 
		return instance;
	}
     

	/**
	 * 注册
	 * @return  uuid
	 */ 
    private String register() {
		try {
			AppLogger.debug("JSON_MANAGER","reg");
			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/reg?",AdApiHelper.buildDeviceParams(context));
			AppLogger.info("reg", jsonStr);
			if(jsonStr.length()>0){
                 return AdApiHelper.saveUuidFromResponse(context, jsonStr);	
			}
		} catch (Exception e) {
		}
			
		return null;
	}

 
	/**
	 * 请求广告
	 * @return AdInfo
	 */
 	public cn.ralrinor.android.model.AdInfo requestAd(int source,String size){
		try {
			AppLogger.debug("JSON_MANAGER","requestAd----"+source);
			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/req?",AdApiHelper.buildAdRequestParams(context,source,size));
			AppLogger.info("requestAd", jsonStr);
			if(jsonStr.length()>0){
				return AdApiHelper.parseAdInfo(jsonStr);
			}
			if(source == 1 && AdView.adListener != null){
				AdView.adListener.onReceiveFail(0);
			}
			if(source == 2 && InterstitialManager.adListener != null){
				InterstitialManager.adListener.onReceiveFail(0);
			}
			if(source == 4 && InterstitialAd.adListener != null){
				InterstitialAd.adListener.onReceiveFail(0);
			}
		} catch (Exception e) {
			if(source == 1 && AdView.adListener != null){
				AdView.adListener.onReceiveFail(1);
			}
			if(source == 2 && InterstitialManager.adListener != null){
				InterstitialManager.adListener.onReceiveFail(1);
			}
			if(source == 4 && InterstitialAd.adListener != null){
				InterstitialAd.adListener.onReceiveFail(1);
			}
		}
		 return null;	  
	}
 	
 	/**积分墙地址
	 * source 积分墙来源
	 * @return AdWall
	 */
 	public String getAdWallUrl(int source){
 		try {
 			String appId = SdkConfig.getAppId(context);
 			String appKey = SdkConfig.getAppSecret(context);
 			String uuid = SdkConfig.getUuid(context);
          	if(appId != null && appId.length() != 0 
          			&& appKey != null && appKey.length() != 0
             		&& uuid != null && uuid.length() != 0){
          		StringBuffer sb = new StringBuffer();
          		sb.append("http://wall.adserver.example/appwall/list.do?").append("uuid=").append(uuid).append("&pid=").append(appId).append("&from=").append(source);
          		return sb.toString();
          	}
 		} catch (Exception e) {
 		}
 		return null;
 	}
 	
 	/**
	 * 广告展示上报
	 */
	public boolean reportAdShown(cn.ralrinor.android.model.AdInfo adInfo){
  		try {
  			AppLogger.debug("JSON_MANAGER","showAd");
  			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/shw?",AdApiHelper.buildAdQuery(context,adInfo));
  			AppLogger.info("showAd", jsonStr);
  			if(jsonStr.length()>0){
  				return AdApiHelper.isResultOk(jsonStr);
  			}
  		} catch (Exception e) {
  		}
  		
  		return false;
 	}
	
	/** 
	 * 广告事件上报
	 *  @param adInfo
	 *  @param actionType
	 */
	public boolean reportAdEvent(cn.ralrinor.android.model.AdInfo adInfo, int actionType){
		try {
			AppLogger.debug("JSON_MANAGER","evtAd"+actionType);
  			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/evt?",AdApiHelper.buildAdQueryWithType(context,adInfo,actionType));
  			AppLogger.info("evtAd", jsonStr);
  			if(jsonStr.length()>0){
				return AdApiHelper.isResultOk(jsonStr);
			}
  		} catch (Exception e) {
  		}
  		
  		return false;
    }
  /**
	 * 积分墙行为上报
	 */
	public boolean reportAdWallEvent(String ext,String adID,String rsd,int reportType){
  		try {
  			AppLogger.debug("JSON_MANAGER",adID+"-"+"evtAdWall"+"-"+reportType+"-"+rsd);
  			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/wallevt?",AdApiHelper.buildReportParams(context,ext,adID,rsd,reportType));
  			AppLogger.info("evtAdWall", jsonStr);
			if(jsonStr.length()>0){
				return AdApiHelper.isResultOk(jsonStr);
			}
  		} catch (Exception e) {
  		}
  		
  		return false;
	}
	
	/**
	 * 管理线上金币
	 * @return 服务器上的点数
	 */
	public String getOnlineCent(){
		String cent = null;
		try {
			AppLogger.debug("JSON_MANAGER","getOnlineCent");
  			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/s/get?",AdApiHelper.buildUserParams(context));
  			AppLogger.info("getOnlineCent", jsonStr);
  			if(jsonStr.length()>0 && AdApiHelper.isResultOk(jsonStr)) {
				cent = AdApiHelper.parseScore(jsonStr);  
			} 
  		} catch (Exception e) {
  		}
		
		return cent;
	}
	
	/**
	 * 管理线上金币 app向服务器添加cent
	 * @return 服务器上的点数
	 */
	public String addOnlineCent(long cent){
		String retCent = null;
		try {
			AppLogger.debug("JSON_MANAGER","addOnlineCent");
  			ArrayList params = AdApiHelper.buildUserParams(context);
  			params.add(new BasicNameValuePair("cent", String.valueOf(cent)));
  			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/s/add?",params);
  			AppLogger.info("addOnlineCent", jsonStr);
  			if(jsonStr.length()>0 && AdApiHelper.isResultOk(jsonStr)) {
				retCent = AdApiHelper.parseScore(jsonStr);  
			}
  		} catch (Exception e) {
  		}
		
		return retCent;
	}
	
	/**
	 * 管理线上金币
	 * @return 服务器上的点数
	 */
	public String subOnlineCent(long cent){
		String retCent = null;
		try {
			AppLogger.debug("JSON_MANAGER","subOnlineCent");
  			ArrayList params = AdApiHelper.buildUserParams(context);
  			params.add(new BasicNameValuePair("cent", String.valueOf(cent)));
  			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/s/sub?",params);
  			AppLogger.info("subOnlineCent", jsonStr);
  			if(jsonStr.length()>0 && AdApiHelper.isResultOk(jsonStr)) {
				retCent = AdApiHelper.parseScore(jsonStr);  
			}
  		} catch (Exception e) {
  		}
		
		return retCent;
	}
	
	/**
	 * 获取线上参数
	 * @return 参数值
	 */
	public String getParam(String key){
		String retValue = null;
		try {
			AppLogger.debug("JSON_MANAGER","getParam");
  			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/param/get?",AdApiHelper.buildKeyParams(context, key));
  			AppLogger.info("getParam", jsonStr);
  			if(jsonStr.length()>0 && AdApiHelper.isResultOk(jsonStr)) {
  				retValue = AdApiHelper.parseJsonValue(jsonStr, key);  
			}
  		} catch (Exception e) {
  		}
		
		return retValue;
	}
	
	/**
	 * 设置线上参数
	 */
	public boolean setParam(String key,String value){
		boolean ok = false;
		try {
			AppLogger.debug("JSON_MANAGER","setParam");
  			ArrayList params = AdApiHelper.buildKeyParams(context, key);
  			params.add(new BasicNameValuePair("value", value));
  			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/param/set?",params);
  			AppLogger.info("setParam", jsonStr);
  			if(jsonStr.length()>0 && AdApiHelper.isResultOk(jsonStr)) {
				ok = true;  
			}
  		} catch (Exception e) {
  		}
		
		return ok;
	}
	
	 /**
	 * 初始化
	 */
	public Map init(){
		try {
			AppLogger.debug("JSON_MANAGER","init");
  			String jsonStr = HttpClient.post("http://mgr.adserver.example/adif/m/v2/init?",AdApiHelper.buildQueryParams(context));
  			AppLogger.info("init", jsonStr);
  			if(jsonStr.length()>0){
				return AdApiHelper.parseUpdateInfo(jsonStr);
			}
  		} catch (Exception e) {
  		}
  		
  		return null; 
	}
	
}
