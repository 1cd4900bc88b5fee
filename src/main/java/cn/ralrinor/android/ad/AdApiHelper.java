/*
 * Builds the signed request parameter lists for the ad SDK and parses its JSON replies into AdInfo
 * objects, strings and maps. Nearly every builder reads appId, app secret and uuid from SdkConfig
 * and takes the current time in milliseconds. It hashes these with CommonUtils.md5, so the secret
 * itself only enters the digest. Most builders then pack "0320", uuid, the digest and other pieces
 * into one "q" value without separators. Every parser first requires a "c" field equal to "0", and
 * turns any parse or lookup failure into null or false instead of an exception.
 */
package cn.ralrinor.android.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import cn.ralrinor.android.model.AdInfo;

public class AdApiHelper {


    /**
     * Turns an ad reply into an AdInfo, or null when the text is null or empty, "c" is not "0", or
     * "rsd" or "st" is missing or empty. Only rsd and style are required. Every other field is
     * copied as found, so it may be null.
     */
    protected static AdInfo parseAdInfo(String jsonString) {
        AdInfo ad = null;
        int length = 0;

        if (jsonString == null){
            return ad;
        }

        try{
            length = jsonString.length();
            if(length==0){
                return ad;
            }
            JSONObject jsonObj =null;
            try{
                jsonObj = new JSONObject(jsonString.toString());
            }catch(JSONException e){}

            AppLogger.debug("JSON_MANAGER", "json2Ad----" + jsonString.toString());
            // If the text was not valid JSON, jsonObj is still null and getJsonString returns
            // null. The same happens when "c" is absent. Either way equals throws here, and the
            // outer catch turns that into null.
            if(!getJsonString(jsonObj,"c").equals("0")){
                ad = null;
                return null;
            }
            // The AdInfo is created before rsd and st are checked. On failure it is simply dropped
            // and null returned.
            ad = new AdInfo();

            String rsd = getJsonString(jsonObj, "rsd");
            String style = getJsonString(jsonObj, "st");


            if (rsd == null ||rsd.length() == 0) {
                ad = null;
                return null;
            }

            if (style == null || style.length() == 0) {
                ad = null;
                return null;
            }

            ad.setRsd(rsd);
            ad.setStyle(style);

            // The fields "o" through "url" are optional. A missing one reaches its setter as null.
            String otype = getJsonString(jsonObj,"o");
            ad.setOpenType(otype);

            String adid = getJsonString(jsonObj,"id");

            String imageSrc = getJsonString(jsonObj,"i");

            String thedetails = getJsonString(jsonObj, "t");

            String refresh = getJsonString(jsonObj, "r");

            String background = getJsonString(jsonObj, "bg");
            String bpic = getJsonString(jsonObj, "bp");
            String styleColor = getJsonString(jsonObj, "stc");

            String iconUrl = getJsonString(jsonObj, "icon");


            String pictureUrl = getJsonString(jsonObj,"p");

            String splashPosition = getJsonString(jsonObj, "spos");


            String showMode = getJsonString(jsonObj, "smode");

            String offerWidth = getJsonString(jsonObj,"ow");

            String adUrl = getJsonString(jsonObj,"url");

            // Defaults so that a null "t" leaves the title as "" instead of null. The
            // NullPointerException from contains is swallowed below.
            String[] parts = new String[]{"",""};

            // the "t" field may carry a second part after a "<p>" separator
            try{
                if (thedetails.contains("<p>")) {
                    parts = thedetails.split("<p>");
                } else {
                    parts[0] = thedetails;
                }
            }catch(Exception e){}
            ad.setTitle(parts[0]);
            // Text after the separator is only used when there is exactly one "<p>". "a<p>b" gives
            // title "a" and text "b". "a<p>b<p>c" splits into three parts, so no text is set.
            if (parts.length == 2 && parts[1] != null && parts[1].length() > 0) {
                ad.setTextDesc(parts[1]);
            }

            ad.setAdId(adid);
            ad.setBackgroundImageUrl(background);
            ad.setBannerPic(bpic);
            ad.setImageSrc(imageSrc);
            // The "r" value is stored as the right image URL.
            ad.setRightImageUrl(refresh);
            ad.setStyleColor(styleColor);
            ad.setIconUrl(iconUrl);
            ad.setPictureUrl(pictureUrl);
            ad.setSplashPosition(splashPosition);
            ad.setShowMode(showMode);
            ad.setOfferWidth(offerWidth);
            ad.setAdUrl(adUrl);
            AppLogger.info("jsonResult isOK",ad.toString());
            return ad;

        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Returns the "value" field of a reply whose "c" is "0", and null for anything else. The text
     * is parsed twice, once inside isResultOk and again here.
     */
    protected static String parseJsonValue(String jsonString, String key){
        try{

            if(isResultOk(jsonString)){
                JSONObject jsonObj =null;
                try{
                    jsonObj = new JSONObject(jsonString.toString());
                }catch(JSONException e){}
                return getJsonString(jsonObj, "value");
            }
        }catch(Exception e){}
        return null;
    }
    /**
     * Shared lookup for every parser. A null json or a missing key makes getString throw. That
     * exception is swallowed, so the result is null and callers can treat absent fields as null.
     */
    protected static String getJsonString(JSONObject json, String key) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Packs "0320", uuid, digest, time and appId into one "q" value. Unlike the later builders it
     * does not check for empty config values. Any exception gives null.
     */
    protected static ArrayList buildQueryParams(Context context){

        try{
            ArrayList nvps = new ArrayList();

            String appId = SdkConfig.getAppId(context);
            String appKey = SdkConfig.getAppSecret(context);
            String uuid = SdkConfig.getUuid(context);

            // The digest and q must use this one time string. Reading the clock a second time
            // could make the two disagree.
            String time = String.valueOf(System.currentTimeMillis());

            String e = CommonUtils.md5(uuid + appId + appKey + time);

            // Here time comes before appId. buildAdRequestParams puts appId before time, so the
            // two formats are not interchangeable.
            String q = "0320" + uuid + e +time+appId;
            nvps.add(new BasicNameValuePair("q", q));

            return nvps;
        }catch(Exception e){}

        return null;
    }

    /**
     * q extends the shared prefix with requestRange and the screen size, and possize goes in its
     * own parameter. A null possize throws at toString, which is logged and yields null.
     */
    protected static ArrayList buildAdRequestParams(Context context, int requestRange, String possize) {
        try {
            ArrayList nvps = new ArrayList();
            StringBuilder request = new StringBuilder();
            String appId = SdkConfig.getAppId(context);
            String appKey = SdkConfig.getAppSecret(context);
            String uuid = SdkConfig.getUuid(context);
            String time = String.valueOf(System.currentTimeMillis());
            int screenWidth  = DeviceInfo.getScreenWidth(context);
            int screenHeight  = DeviceInfo.getScreenHeight(context);

            String e = CommonUtils.md5(uuid + appId + appKey + time);

            request.append("0320");
            request.append(uuid);
            request.append(e);
            request.append(appId);
            request.append(time);
            request.append(String.valueOf(requestRange));
            // Width and height are joined by "S", e.g. 480 and 800 give "480S800".
            request.append(screenWidth).append("S").append(screenHeight);

            nvps.add(new BasicNameValuePair("q", request.toString()));
            nvps.add(new BasicNameValuePair("possize", possize.toString()));
            AppLogger.debug("getRequestAdHttpParams",nvps.toString());
            return nvps;
        } catch (Exception e) {
            AppLogger.error("getRequestAdHttpParams", e.getMessage());
        }
        return null;
    }


    /**
     * Builds the query for a single ad: adId joins both the digest input and q. Returns null when
     * appId, secret or uuid is empty. A null ad throws at getAdId and also yields null.
     */
    protected static ArrayList buildAdQuery(Context context, AdInfo ad){

        try {
            ArrayList nvps = new ArrayList();
            String appId = SdkConfig.getAppId(context);
            String appKey = SdkConfig.getAppSecret(context);
            String uuid = SdkConfig.getUuid(context);
            String adId = ad.getAdId();
            String time = String.valueOf(System.currentTimeMillis());

            if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(uuid)){
                return null;
            }

            // adId sits between uuid and appId in the digest input, so the digest also covers the
            // ad.
            String e = CommonUtils.md5(uuid + adId + appId + appKey + time);
            StringBuilder request = new StringBuilder();
            request.append("0320").append(uuid).append(e).append(adId).append(time);
            nvps.add(new BasicNameValuePair("q", request.toString()));
            return(nvps);
        }catch(Exception e){}
        return null;
    }
    /**
     * Same as buildAdQuery, but type is written right after "0320". For example, type 2 makes q
     * start with "03202" followed by the uuid.
     */
    protected static ArrayList buildAdQueryWithType(Context context, AdInfo ad, int type){

        try {
            ArrayList nvps = new ArrayList();
            String appId = SdkConfig.getAppId(context);
            String appKey = SdkConfig.getAppSecret(context);
            String uuid = SdkConfig.getUuid(context);
            String adId = ad.getAdId();
            String time = String.valueOf(System.currentTimeMillis());

            if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(uuid)){
                return null;
            }

            String e = CommonUtils.md5(uuid + adId + appId + appKey + time);
            StringBuilder request = new StringBuilder();
            request.append("0320").append(type).append(uuid).append(e).append(adId).append(time);
            nvps.add(new BasicNameValuePair("q", request.toString()));
            return(nvps);
        }catch(Exception e){}
        return null;
    }

    /**
     * Sends q plus a separate "key" parameter. Returns null for empty config values and also when
     * appId is "debug00001", so that app id never builds this request.
     */
    protected static ArrayList buildKeyParams(Context context, String key){

        ArrayList nvps = null;
        try {
            nvps = new ArrayList();
            String appId = SdkConfig.getAppId(context);
            String appKey = SdkConfig.getAppSecret(context);
            String uuid = SdkConfig.getUuid(context);
            String time = String.valueOf(System.currentTimeMillis());

            if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(uuid) || "debug00001".equals(appId)){
                return null;
            }

            String e = CommonUtils.md5(uuid + appId + appKey + time);
            StringBuilder request = new StringBuilder();
            request.append("0320");
            request.append(uuid);
            request.append(e);
            request.append(time);
            request.append(appId);
            nvps.add(new BasicNameValuePair("q", request.toString()));
            nvps.add(new BasicNameValuePair("key", key));
            return nvps;
        }catch(Exception e){}
        return null;
    }
	
	/**
	 * q carries type, uuid, digest, adId, time, offerId, appId, giftName and time again. The
	 * digest covers only uuid, adId, appId, secret and time, not offerId or giftName.
	 * StringBuilder appends a null argument as the text "null".
	 */
	protected static ArrayList buildReportParams(Context context, String offerId, String giftName, String adId,  int type){

        try {

            ArrayList nvps = new ArrayList();
            String appId = SdkConfig.getAppId(context);
            String appKey = SdkConfig.getAppSecret(context);
            String uuid = SdkConfig.getUuid(context);
            String time = String.valueOf(System.currentTimeMillis());

            if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(uuid)){
                return null;
            }

            String e = CommonUtils.md5(uuid + adId + appId + appKey + time);

            StringBuilder request = new StringBuilder();
            request.append("0320").append(type).append(uuid).append(e).append(adId).append(time).append(offerId).append(appId).append(giftName).append(time);
            nvps.add(new BasicNameValuePair("q", request.toString()));
            return(nvps);
        }catch(Exception e){}
        return null;
    }

    /**
     * Saves the "uuid" from an accepted reply through SdkConfig.saveUuid only when it is longer
     * than 10 characters. A short or missing value keeps the stored uuid. The method always
     * returns null; its only effect is the save.
     */
    protected static String saveUuidFromResponse(Context context, String responseString){
        try{
           if(isResultOk(responseString)){
			   JSONObject jsonObj =null;
                try{
                    jsonObj = new JSONObject(responseString.toString());
                }catch(JSONException e){}
                String uuid = getJsonString(jsonObj, "uuid");
                if (uuid != null && uuid.length() > 10) {
                    SdkConfig.saveUuid(context, uuid);
                }
            }
        }catch(Exception e){}

        return null;
    }
    /**
     * Returns the "score" field of an accepted reply, or null.
     */
    protected static String parseScore(String responseString){
        try{
			
            if(isResultOk(responseString)){
			   JSONObject jsonObj =null;
                try{   
                   jsonObj = new JSONObject(responseString.toString());           
                }catch(JSONException e){}
                return getJsonString(jsonObj, "score");
            }
        }catch(Exception e){}
        
        return null;
    }

    /**
     * Unlike the q builders, sends each value as its own parameter: "u" uuid, "p" appId, "m" time,
     * "e" digest and "v" "0320". It adds build id, density, cell info, app version code and
     * channel alongside them. The device values are read before the empty-config check, so those
     * calls happen even when null is returned.
     */
    protected static ArrayList buildUserParams(Context context){

        try{
            ArrayList nvps = new ArrayList();
            String appId = SdkConfig.getAppId(context);
            String appKey = SdkConfig.getAppSecret(context);
            String uuid = SdkConfig.getUuid(context);
            String time = String.valueOf(System.currentTimeMillis());
            String b= DeviceInfo.getBuildId(context);
            String d = DeviceInfo.getScreenDensity(context);
            String pos = DeviceInfo.getCellInfo(context);
            if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(uuid)){
                return null;
            }
            String e = CommonUtils.md5(uuid + appId + appKey + time);

            nvps.add(new BasicNameValuePair("b", b));
            nvps.add(new BasicNameValuePair("d",d ));
            nvps.add(new BasicNameValuePair("pos", pos));
            nvps.add(new BasicNameValuePair("u", uuid));
            nvps.add(new BasicNameValuePair("p", appId));
            nvps.add(new BasicNameValuePair("m", time));
            nvps.add(new BasicNameValuePair("e",e));
            nvps.add(new BasicNameValuePair("v","0320"));
            nvps.add(new BasicNameValuePair("appv",AppVersion.getVersionCode(context) + ""));
            nvps.add(new BasicNameValuePair("cno",SdkConfig.getChannel(context)));
            return nvps;
        }catch(Exception e){
            Log.d("DDD", e.getMessage());
        }
        return null;
    }
    /**
     * Does not read the uuid. The digest covers appId, secret and time only.
     */
    protected static ArrayList buildDeviceParams(Context context){

        try{
            ArrayList nvps = new ArrayList();
            String appId = SdkConfig.getAppId(context);
            String appKey = SdkConfig.getAppSecret(context);

            String time = String.valueOf(System.currentTimeMillis());

            if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)){
                return null;
            }

            String imei  = DeviceInfo.getDeviceId(context);
            String imsi  = DeviceInfo.getSubscriberId(context);
            String model  = DeviceInfo.getDeviceModel(context);
            String version  = DeviceInfo.getOsVersion(context);
            String screen  = DeviceInfo.getScreenSize(context);
            String channel = SdkConfig.getChannel(context);


            String e = CommonUtils.md5(appId + appKey + time);

            nvps.add(new BasicNameValuePair("v","0320"));
            nvps.add(new BasicNameValuePair("p",appId));
            nvps.add(new BasicNameValuePair("e",e));
            nvps.add(new BasicNameValuePair("m", time));

            // Each device field is added only when non-empty, so the list holds between 4 and 10
            // entries.
            if(!TextUtils.isEmpty(imei))nvps.add(new BasicNameValuePair("a",imei));
            if(!TextUtils.isEmpty(imsi))nvps.add(new BasicNameValuePair("b",imsi));
            if(!TextUtils.isEmpty(model))nvps.add(new BasicNameValuePair("c",model));
            if(!TextUtils.isEmpty(channel))nvps.add(new BasicNameValuePair("d",channel));
            if(!TextUtils.isEmpty(version))nvps.add(new BasicNameValuePair("f",version));
            if(!TextUtils.isEmpty(screen))nvps.add(new BasicNameValuePair("s",screen));
            return nvps;
        }catch(Exception e){
        }
        return null;
    }
    /**
     * True only when the text parses and its "c" field equals the string "0". A null text throws
     * at toString. Invalid JSON leaves jsonObj null, so equals throws on the null code. Both cases
     * are caught and give false.
     */
    protected static boolean isResultOk(String responseString){
        try{
			JSONObject jsonObj =null;
           try{
			   jsonObj = new JSONObject(responseString.toString());
           }catch(JSONException e){} 
            String code = getJsonString(jsonObj,"c");
            if(code.equals("0")){
                return true;
            }
        }catch(Exception e){}
       return false;
    }
    
    /**
     * From an accepted reply, returns a map of openTime, needUpdate, serverVer, downUrl and
     * updateWord, each null when absent. Returns null when "c" is not "0" or anything throws, so
     * an empty map is never returned.
     */
    public static Map parseUpdateInfo(String responseString){
    try {
            Map map = new HashMap();
            if (isResultOk(responseString)) {
    			JSONObject jsonObj =null;
               try{
				   jsonObj = new JSONObject(responseString.toString());
               }catch(JSONException e){} 
				String openTime = getJsonString(jsonObj,"openTime");
				String needUpdate = getJsonString(jsonObj,"needUpdate");
				String serverVer = getJsonString(jsonObj,"serverVer");
				String downUrl = getJsonString(jsonObj,"downUrl");
                String updateWord = getJsonString(jsonObj,"updateWord");
				map.put("openTime",openTime);
				map.put("needUpdate",needUpdate);
				map.put("serverVer",serverVer);
				map.put("downUrl",downUrl);
                map.put("updateWord",updateWord);
                return map;
		}	
	    }catch(Exception e){}
		return null;
	}
    
}
