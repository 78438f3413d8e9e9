/*
 * Stores the app's session, server and display settings in one private SharedPreferences file and
 * reads them back, with fixed fallback values when a key is absent. One shared instance, created
 * by getInstance, wraps the file and a single cached Editor. Most setters write through that
 * editor and commit with apply, so a write reaches memory at once and disk in the background.
 * Login fills the session keys and activation fills the server keys; the two clear methods wipe
 * the file while carrying chosen keys across. Several defaults depend on a package name that must
 * first be saved with setPackageName.
 */
package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArraySet;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Set;

public class AppPreferences {

    /**
     * Shared instance; the first Context handed to getInstance is kept for as long as the process
     * lives.
     */
    private static AppPreferences instance;
    private SharedPreferences preferences;
    /**
     * One Editor reused by most setters, so each write goes through the same pending-change buffer
     * until an apply commits it.
     */
    private SharedPreferences.Editor editor;
    private Context appContext;

    private static String portInfoKey = "portInfo";

    private static String vibrateKey = "vibrate";
    private static String soundKey = "sound";
    private static String passwordKey = "Password";
    private static String userIdKey = "UserID";
    private static String userGroupIdKey = "userGroupId";
    private static String userNameKey = "userName";
    private static String userTypeKey = "userType";
    private static String resellerIdKey = "resellerId";
    private static String serverNameKey = "SERVERNAME";
    private static String activationKeyName = "activationKey";
    private static String ipAddressKey = "IPADDRESS";
    private static String spTokenKey = "spToken";
    private static String vehicleIdKey = "VehID";
    private static String prefsFileName = "spFlitrackFCM";
    private static String swStateKey = "swState";
    private static String imeiKey = "imeiN0";
    private static String startUpPositionKey = "startUpPosition";
    private static String refreshIntervalKey = "REFRESH_INTERVAL";
    private static String ticketIdKey = "TicketID";
    private static String stoppagePointDurationKey = "stoppagePointDuration";
    private static String overSpeedKey = "overSpeed";
    private static String trafficLayerKey = "trafficLayer";
    private static String mapTypePositionKey = "mapTypePosition";
    private static String screenRightsKey = "screenRights";
    private static String geofenceDataKey = "geofenceData";
    private static String isGeofenceKey = "isGeofence";
    private static String fcmSenderIdKey = "fcmSenderId";



    public AppPreferences(Context context){
        this.appContext = context;
        // MODE_PRIVATE keeps the file readable only by this app, and any instance opening the same
        // name sees the same stored values.
        preferences = context.getSharedPreferences(prefsFileName,Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static AppPreferences getInstance(Context context) {
        // Once the instance exists, later calls ignore their context argument, so getImei and
        // isPartnerBuild keep using the first context.
        if(instance == null){
            instance = new AppPreferences(context);
        }
        return instance;
    }

    //============================= CHECK =============================

    public boolean isLoggedIn() {
        // Only saveLoginSession sets this flag to true; both clear methods remove it, and it then
        // reads false.
        return preferences.getBoolean("IsLoggedIn", false);
    }

    public boolean hasActivationKey() {
        // Tests presence, not content: clearSessionKeepServer always writes this key back, as an
        // empty string if it was never stored, so this returns true after that call.
        return preferences.contains(activationKeyName);
    }

    //============================= SETTERS =============================

    //Saves User Session
    public void saveLoginSession(String userId, int userGroupId, String userName, String userType,int resellerId, String password, String timeZone,long serverTime,String timeFormat){
        // All ten values go into the shared editor and are committed together by the single apply
        // at the end.
        editor.putBoolean("IsLoggedIn", true);
        editor.putString(userIdKey, userId);
        editor.putInt(userGroupIdKey,userGroupId);
        editor.putString(userNameKey, userName);
        editor.putString(userTypeKey, userType);
        editor.putInt(resellerIdKey, resellerId);
        editor.putString(passwordKey, password);
        editor.putString("timeZone", timeZone);
        editor.putLong("serverTime", serverTime);
        editor.putString("timeFormat", timeFormat);
        editor.apply();
    }

    //Saves Server Info
    public void saveServerInfo(String activationKey,String serverName, String ipAddress,String fcmSenderId){
        // The four server values are committed together; clearSessionKeepServer later copies all
        // four of them across a wipe.
        editor.putString(activationKeyName, activationKey);
        editor.putString(serverNameKey, serverName);
        editor.putString(ipAddressKey, ipAddress);
        editor.putString(fcmSenderIdKey,fcmSenderId);
        editor.apply();
    }

    public void setScreenRights(ArrayList<String> screenRights){
        // Copying into a set drops duplicate entries; an empty list stores an empty set, which
        // getScreenRights then returns instead of null.
        Set<String> temp = new ArraySet<>(screenRights);
        editor.putStringSet(screenRightsKey,temp).apply();
    }

    public void setLiveTrackingOpen(boolean liveTrackingOpen) {
        editor.putBoolean("isLiveTrackingOpen",liveTrackingOpen).apply();
    }

    public void setPackageName(String packageName){
        editor.putString("packageName",packageName).apply();
    }

    public void setRefreshInterval(int progress) {
        // Buckets the progress into three stored values: below 20 gives 10000, 20 to 49 gives
        // 20000, and anything else gives 30000; for example, 35 fails the first test, passes the
        // second and stores 20000.
        if(progress < 20){
            editor.putInt(refreshIntervalKey,10000).apply();
        }else if(progress < 50){
            editor.putInt(refreshIntervalKey,20000).apply();
        }else{
            editor.putInt(refreshIntervalKey,30000).apply();
        }
    }

    public void setSwState(Boolean swState) {
        editor.putBoolean(swStateKey,swState).apply();
    }

    public void setStartUpPosition(String position) {
        // Integer.valueOf throws NumberFormatException for a null or non-numeric string, so "3"
        // stores 3 while "" stores nothing. This writes through a fresh editor rather than the
        // shared one.
        preferences.edit().putInt(startUpPositionKey, Integer.valueOf(position)).apply();
    }

    //============================= GETTERS =============================

    public String getUserName() {
        return preferences.getString(userNameKey,"");
    }

    public int getUserGroupId() {
        return preferences.getInt(userGroupIdKey,0);
    }

    public String getServerName(){
        // Fallback only while the key is absent; after clearSessionKeepServer with no saved server
        // info, the key holds an empty string and that is returned instead.
        return preferences.getString(serverNameKey,"TRACKER");
    }

    public String getServerIp(){
        // Address that SocketClient connects to; as with getServerName, an empty string comes back
        // rather than the fallback once clearSessionKeepServer has run without saved server info.
        return preferences.getString(ipAddressKey,"203.0.113.24");
    }

    public int getStartUpPosition() {
        // Returns 1 when the key is unset or after clearStartUpPosition removes it.
        return preferences.getInt(startUpPositionKey,1);
    }

    public boolean isSwStateOn() {
        return preferences.getBoolean(swStateKey, true);
    }

    public String getUserId(){
        return preferences.getString(userIdKey,"");
    }

    public boolean isLiveTrackingOpen(){
        return preferences.getBoolean("isLiveTrackingOpen",false);
    }

    public String getTimeZone() {
        return preferences.getString("timeZone","Asia/Kolkata");
    }

    public int getOverSpeed() {
        // The fallback depends on the stored package name: 120 for one listed package and 60 for
        // every other, including an empty name when setPackageName was never called. A value saved
        // by setOverSpeed overrides both.
        if (getPackageName().equals("com.taltator.dsntracking.vts")){
            return preferences.getInt(overSpeedKey,120);
        }else {
            return preferences.getInt(overSpeedKey,60);
        }
    }
    public boolean isVibrateEnabled() {
        return preferences.getBoolean(vibrateKey,true);
    }

    public String getAppLanguage() {
        return preferences.getString("appLanguage","en");
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean(soundKey,true);
    }

    public int getStoppagePointDuration() {
        return preferences.getInt(stoppagePointDurationKey,0);
    }

    public String getPassword() {
        return preferences.getString(passwordKey,"");
    }

    public String getUserType() {
        return preferences.getString(userTypeKey,"NormalUser");
    }

    public int getRefreshInterval() {
        // The fallback 30000 equals the top bucket of setRefreshInterval.
        return preferences.getInt(refreshIntervalKey,30000);
    }

    public boolean isTrafficLayer() {
        return preferences.getBoolean(trafficLayerKey,false);
    }

    public String getFcmToken(){
        // Returns null, not an empty string, until setFcmToken has stored a token.
        return preferences.getString("fcmToken",null);
    }

    public boolean isSmoothEnabled(){
        // Same pattern as getOverSpeed: two listed packages default to smoothing on and any other
        // to off, while a value saved by setSmooth wins in every case.
        switch(getPackageName()) {
            case "com.taltator.gadimalik.vts" :
                return preferences.getBoolean("isSmooth",true);
            case "com.taltator.trackgps.vts" :
                return preferences.getBoolean("isSmooth",true);
            default:
                return preferences.getBoolean("isSmooth",false);
        }
    }

    public int getMapTypePosition() {
        return preferences.getInt(mapTypePositionKey,0);
    }

    public int getResellerId() {
        return preferences.getInt(resellerIdKey,0);
    }

    public String getGeofenceData() {
        // Fallback is the text of an empty JSON array, which parses as zero entries.
        return preferences.getString(geofenceDataKey,"[]");
    }

    public Set<String> getScreenRights() {
        // Returns null until setScreenRights has run at least once.
        return preferences.getStringSet(screenRightsKey,null);
    }

    public boolean isGeofenceVisible() {
        return preferences.getBoolean(isGeofenceKey, true);
    }

    public String getFcmSenderId(){
        return preferences.getString(fcmSenderIdKey,"");
    }

    public String getPackageName(){
        return preferences.getString("packageName","");
    }

    public String getBaseUrl(){
        return preferences.getString("baseUrl","https://www.tracker.example/");
    }

    public String getImei() {
        // The value is looked up once and then cached, so later calls skip TelephonyManager.
        if (preferences.contains(imeiKey)){
            return preferences.getString(imeiKey,"");
        }
        String imei;
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission and throws SecurityException without it; a
        // null id is stored as the text "null", which is then cached like a real id.
        if (telephonyManager.getDeviceId() != null) {
            imei = "" + telephonyManager.getDeviceId();
        } else
            imei = "null";
        editor.putString(imeiKey,imei).apply();
        return imei;
    }

    public boolean isPartnerBuild(){
        // Checks the installed package name from the Context, not the one saved by setPackageName.
        return (appContext.getPackageName().contains("mobilfox"));
    }

    public String getPortInfo() {
        return preferences.getString(portInfoKey,"");
    }



    public void clearStartUpPosition(){
        editor.remove(startUpPositionKey).apply();
    }

    public void setTicketId(int ticketId){
        editor.putInt(ticketIdKey,ticketId);
        editor.apply();
    }

    public void setStoppagePointDuration(int duration) {
        editor.putInt(stoppagePointDurationKey,duration).apply();
    }

    public void setVibrate(Boolean vibrate) {
        editor.putBoolean(vibrateKey,vibrate).apply();
    }

    public void setSound(Boolean sound) {
        editor.putBoolean(soundKey,sound).apply();
    }

    public void setAppLanguage(String language) {
        editor.putString("appLanguage",language).apply();
    }

    public void setOverSpeed(int overSpeed){
        editor.putInt(overSpeedKey,overSpeed).apply();
    }

    public void setTrafficLayer(boolean currentState) {
        editor.putBoolean(trafficLayerKey,currentState).apply();
    }

    public void setMapTypePosition(int position) {
        editor.putInt(mapTypePositionKey,position).apply();
    }

    public void setGeofenceData(String geofenceJsonArray) {
        editor.putString(geofenceDataKey,geofenceJsonArray).apply();
    }

    public void setGeofenceVisible(boolean geofenceState) {
        editor.putBoolean(isGeofenceKey,geofenceState).apply();
    }

    public void setFcmToken(String token){
        editor.putString("fcmToken",token).apply();
    }

    public void setSmooth(boolean state){
        editor.putBoolean("isSmooth",state).apply();
    }

    public void setPortInfo(String portInfo) {
        editor.putString(portInfoKey,portInfo).apply();
    }

    public void setBaseUrl(String baseUrl){
        editor.putString("baseUrl",baseUrl).apply();
    }

    public void clearSpToken() {
        editor.remove(spTokenKey).apply();
    }

    public void clearPreservingUserId(){
        // The user id is read before the wipe and written back afterwards; if none was stored, an
        // empty string is written.
        String userId = getUserId();
        preferences.edit().clear().apply();
        editor.putString(userIdKey,userId).apply();
    }

    public void clearSessionKeepServer(){
        // Each kept value is read before the wipe; absent ones are written back as empty strings,
        // not left absent.
        String serverName = preferences.getString(serverNameKey,"");
        String ipAddress = preferences.getString(ipAddressKey,"");
        String activationKey = preferences.getString(activationKeyName,"");
        String userId = getUserId();
        String baseUrl = preferences.getString("baseUrl","");
        String fcmSenderId = preferences.getString(fcmSenderIdKey,"");
        // clear is applied on its own first, then the kept values are put and committed by the
        // final apply; everything else, including the login flag, password and display settings,
        // is gone.
        editor.clear().apply();
        editor.putString(serverNameKey, serverName);
        editor.putString(ipAddressKey, ipAddress);
        editor.putString(userIdKey, userId);
        editor.putString(activationKeyName, activationKey);
        editor.putString(fcmSenderIdKey,fcmSenderId);
        editor.putString("baseUrl",baseUrl);
        editor.apply();
    }

    /** The server name typed at activation; login needs it. */
    public String getActivationKey() {
        return preferences.getString(activationKeyName, "");
    }

    /** The project id every request of this app sends. */
    public String getProjectId() {
        // Constant; no stored key backs it, so no setter can change it.
        return "16";
    }

    /** No setting keeps the wait dialog up: it closes as soon as a command is answered. */
    public boolean isKeepLoadingShown() {
        return false;
    }

    public void setTotalVehicles(int totalVehicles) {
        editor.putInt("totalVehicles", totalVehicles).apply();
    }

}
