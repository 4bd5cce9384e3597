/*
 * Wraps the app's default SharedPreferences as a static key-value store for the SDK's player,
 * login, server, payment, contact and flag settings. It also adds email and password checks and a
 * builder for an app-store intent. Each getter opens the default preferences for the given Context
 * and reads one key with its own default. Each setter writes one key (three for saveAddress) and
 * calls commit(), so the write finishes on the calling thread before it returns. Only the
 * internal-ID pair goes through AES, and saveInternalID writes the last-login ID before the
 * current ID. The class holds no data of its own, so callers share values only through the
 * preference file.
 */
package com.dornetor.sdk.pgbase.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dornetor.sdk.pgbase.crypto.AES;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKUtils {

    private static final String TAG = SDKUtils.class.getSimpleName();

    // preference
    private static final String PREF_INTERNALID = "InternalId";
    /**
     * These strings, like every PREF_ key here, are the names the values are stored under on the
     * device. Changing a string leaves data saved under the old name unreachable, so existing
     * installs would read the getter's default instead.
     */
    private static final String PREF_LASTLOGININTERNALID = "LastLoginInternalId";
    private static final String PREF_PLAYERID = "PlayerId";
    private static final String PREF_SERVERCODE = "ServerCode";
    private static final String PREF_SERVERNAME = "ServerName";
    private static final String PREF_PAY_CURRENCY = "PayCurrency";
    private static final String PREF_PAY_RATE = "PayRate";
    private static final String PREF_EMAIL = "Email";
    private static final String PREF_REFERER = "Referer";
    private static final String PREF_PHONE_NUMBER = "PhoneNumber2";
    private static final String PREF_CITY = "City";
    private static final String PREF_DISTRICT = "District";
    private static final String PREF_ADDRESS = "Address";
    private static final String PREF_FB_APPID = "FacebookAppId";
    private static final String PREF_GOOGLE_INAPP_ID = "GoogleInAppId";
    private static final String PREF_APPID = "AppId";
    private static final String PREF_GENDER = "Gender";
    /**
     * These two are stored values for the gender key, not key names. getGender compares against
     * the male value only.
     */
    private static final String PREF_GENDER_MALE = "Male";
    private static final String PREF_GENDER_FEMALE = "Female";
    private static final String PREF_EXTRA_INFO = "ExtraInfo";
    private static final String PREF_GSID = "GsId";
    private static final String PREF_GOOGLEPAYMENT_INFO = "GooglePaymentInfo";
    private static final String PREF_GAME_CODE = "GameCode";
    private static final String PREF_SERVERCODE2 = "ServerCode2";
    private static final String PREF_ITEM_ID = "ItemId";
    private static final String PREF_LOGIN_TOKEN = "LoginToken";
    private static final String PREF_REG_ID = "RegId";
    private static final String PREF_CPA_DONE = "CpaDone";
    private static final String PREF_IS_SHOW_WIDGET = "isShowWidget";
    private static final String PREF_LOGIN_WEB_URL = "loginWebUrl";
    private static final String PREF_ACCESS_KEY = "sessionKey";
    private static final String PREF_FIRST_LOGIN = "firstLogin";

    private static final String EMAIL_REGEX = "^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$";
    /**
     * This accepts one or more ASCII letters or digits and nothing else, so an empty string,
     * spaces and symbols such as "_" all fail.
     */
    private static final String PASSWORD_REGEX = "^[a-zA-Z0-9]+$";
    /**
     * Both patterns are compiled once per class load and reused by every call. With
     * CASE_INSENSITIVE, an upper-case ending such as ".COM" also passes the [a-z] part of the
     * email pattern.
     */
    private static Pattern EmailPattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
    private static Pattern PasswordPattern = Pattern.compile(PASSWORD_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * Instances carry no state; every other member is static and is used through the class name.
     */
    public SDKUtils() {
        super();
    }

    /**
     * Returns null until saveGameCode has run. Most String getters share that null default, except
     * getServerCode and getExtraInfo, which default to "", and the two internal-ID getters, which
     * default to "0".
     */
    public static String getGameCode(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _gameCode = _mgr.getString(PREF_GAME_CODE, null);
        return _gameCode;
    }

    /**
     * commit()'s boolean result is ignored here and in every other setter. Putting null is treated
     * by SharedPreferences as removing the key, so the getter falls back to its default
     * afterwards.
     */
    public static void saveGameCode(Context _context, String _gameCode) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_GAME_CODE, _gameCode).commit();
    }

    /**
     * matches() requires the whole string to fit the pattern, not just a substring. A null
     * argument throws NullPointerException from Pattern.matcher.
     */
    public static boolean validateEmail(String _email) {
        Matcher _matcher = EmailPattern.matcher(_email);
        return _matcher.matches();
    }

    /**
     * Like validateEmail, this tests the whole string and throws NullPointerException on null.
     */
    public static boolean validatePassword(String _password) {
        Matcher _matcher = PasswordPattern.matcher(_password);
        return _matcher.matches();
    }

    public static String getPlayerID(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _playerId = _mgr.getString(PREF_PLAYERID, null);
        return _playerId;
    }

    public static void savePlayerID(Context _context, String _playerId) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_PLAYERID, _playerId).commit();
    }

    /**
     * Returns a tri-state result: null when nothing was ever saved, true for the stored male
     * value, and false for any other stored string.
     */
    public static Boolean getGender(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _gender = _mgr.getString(PREF_GENDER, null);
        if (_gender == null) {
            return null;
        } else {
            // Only an exact, case-sensitive match counts as true. "Female", "male" or any other
            // value returns false.
            if (PREF_GENDER_MALE.equals(_gender)) return true;
            return false;
        }
    }

    /**
     * Stores one of the two fixed strings rather than a boolean, which is why getGender reads it
     * back with getString.
     */
    public static void saveGender(Context _context, boolean _isMale) {
        String _gender = _isMale ? PREF_GENDER_MALE : PREF_GENDER_FEMALE;
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_GENDER, _gender).commit();
    }

    /**
     * The plain string "0" acts as the "no ID" marker. It is also the default when the key is
     * missing and is returned without decryption.
     */
    public static String getInternalID(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String encodeInternalID = _mgr.getString(PREF_INTERNALID, "0");
        if (encodeInternalID.equals("0"))
            return encodeInternalID;
        // Any stored value other than "0" is passed to AES.DecryptAES, which is expected to
        // reverse what saveInternalID wrote through AES.EncryptAES.
        String decodeInternalID = AES.DecryptAES(encodeInternalID);
        return decodeInternalID;
    }

    /**
     * Both internal-ID keys are written on every call, so they always hold the same value right
     * after this returns. Saving "0" resets the last-login ID to "0" as well.
     */
    public static void saveInternalID(Context _context, String _internalID) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        // saveLastLoginInternalID runs first, and its equals check throws on a null ID. A null
        // argument therefore fails before either key is written.
        saveLastLoginInternalID(_context, _internalID);
        // "0" is stored as is so that the getters can recognise the marker without decrypting it.
        // Every other ID is stored as AES.EncryptAES output.
        if (_internalID.equals("0")) {
            _mgr.edit().putString(PREF_INTERNALID, _internalID).commit();
        } else {
            String encodeInternalID = AES.EncryptAES(_internalID);
            _mgr.edit().putString(PREF_INTERNALID, encodeInternalID).commit();
        }
    }

    /**
     * Mirrors getInternalID for the last-login key: a missing key or "0" returns "0", and anything
     * else is decrypted.
     */
    public static String getLastLoginInternalID(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String encodeInternalID = _mgr.getString(PREF_LASTLOGININTERNALID, "0");
        if (encodeInternalID.equals("0"))
            return encodeInternalID;
        String decodeInternalID = AES.DecryptAES(encodeInternalID);
        return decodeInternalID;
    }

    /**
     * Also callable on its own, which changes only the last-login key and leaves the current
     * internal ID untouched.
     */
    public static void saveLastLoginInternalID(Context _context, String _internalID) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        if (_internalID.equals("0")) {
            _mgr.edit().putString(PREF_LASTLOGININTERNALID, _internalID).commit();
        } else {
            String encodeInternalID = AES.EncryptAES(_internalID);
            _mgr.edit().putString(PREF_LASTLOGININTERNALID, encodeInternalID).commit();
        }
    }

    public static String getServerName(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _serverName = _mgr.getString(PREF_SERVERNAME, null);
        return _serverName;
    }

    public static void saveServerName(Context _context, String _serverName) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_SERVERNAME, _serverName).commit();
    }

    public static String getServerCode2(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _serverCode2 = _mgr.getString(PREF_SERVERCODE2, null);
        return _serverCode2;
    }

    public static void saveServerCode2(Context _context, String _serverCode2) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_SERVERCODE2, _serverCode2).commit();
    }

    public static String getPayCurrency(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _payCurrency = _mgr.getString(PREF_PAY_CURRENCY, null);
        return _payCurrency;
    }

    public static void savePayCurrency(Context _context, String _payCurrency) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_PAY_CURRENCY, _payCurrency).commit();
    }

    public static String getPayRate(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String payRate = _mgr.getString(PREF_PAY_RATE, null);
        return payRate;
    }

    public static void savePayRate(Context _context, String _payRate) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_PAY_RATE, _payRate).commit();
    }

    public static String getEmail(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _email = _mgr.getString(PREF_EMAIL, null);
        return _email;
    }

    public static void saveEmail(Context _context, String _email) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_EMAIL, _email).commit();
    }

    /**
     * Unlike most getters here, this defaults to an empty string rather than null, so callers
     * cannot use a null check to tell that no code was saved.
     */
    public static String getServerCode(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _serverCode = _mgr.getString(PREF_SERVERCODE, "");
        return _serverCode;
    }

    public static void saveServerCode(Context _context, String _serverCode) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_SERVERCODE, _serverCode).commit();
    }

    public static String getReferer(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _referer = _mgr.getString(PREF_REFERER, null);
        return _referer;
    }

    public static void saveReferer(Context _context, String _referer) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_REFERER, _referer).commit();
    }

    public static String getCity(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _city = _mgr.getString(PREF_CITY, null);
        return _city;
    }

    public static String getDistrict(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _district = _mgr.getString(PREF_DISTRICT, null);
        return _district;
    }

    public static String getAddress(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _address = _mgr.getString(PREF_ADDRESS, null);
        return _address;
    }

    /**
     * All three puts share one editor and one commit, so city, district and address are written
     * together. A null argument removes only its own key.
     */
    public static void saveAddress(Context _context, String _city, String _district, String _address) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_CITY, _city)
                .putString(PREF_DISTRICT, _district)
                .putString(PREF_ADDRESS, _address).commit();
    }

    /**
     * A saved number takes priority. When none is saved, the device's line number is used, but it
     * is not written back to preferences.
     */
    public static String getPhoneNumber(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _phoneNumber = _mgr.getString(PREF_PHONE_NUMBER, null);

        // TextUtils.isEmpty is true for both null and "", so a saved empty string also triggers
        // the telephony lookup.
        if (!TextUtils.isEmpty(_phoneNumber)) return _phoneNumber;

        // getLine1Number needs the platform's phone-state read permission; without it the platform
        // throws SecurityException. The value may also be null or empty when the device has no
        // number.
        TelephonyManager _tManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        _phoneNumber = _tManager.getLine1Number();
        // Only numbers with the exact "+886" prefix are rewritten, by replacing that prefix with
        // "0". For example "+88612345" becomes "012345". Other prefixes and local formats are
        // returned unchanged.
        if (!TextUtils.isEmpty(_phoneNumber) && _phoneNumber.startsWith("+886")) {
            _phoneNumber = "0" + _phoneNumber.substring("+886".length());
        }
        return _phoneNumber;
    }

    public static void savePhoneNumber(Context _context, String _phoneNumber) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_PHONE_NUMBER, _phoneNumber).commit();
    }

    public static String getFacebookAppId(Context _context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        String appId = pref.getString(PREF_FB_APPID, null);
        return appId;
    }

    public static void saveFacebookAppId(Context _context, String appId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        pref.edit().putString(PREF_FB_APPID, appId).commit();
    }

    public static String getGoogleInAppId(Context _context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        String inAppId = pref.getString(PREF_GOOGLE_INAPP_ID, null);
        return inAppId;
    }

    public static void saveGoogleInAppId(Context _context, String appId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        pref.edit().putString(PREF_GOOGLE_INAPP_ID, appId).commit();
    }

    public static String getAppId(Context _context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        String packageName = pref.getString(PREF_APPID, null);
        return packageName;
    }

    public static void saveAppId(Context _context, String packageName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        pref.edit().putString(PREF_APPID, packageName).commit();
    }


    public static String getApiURL(Context _context) {
        String _url = "";
        return _url;
    }

    /**
     * Builds a view intent for the store's details page for _appId. It first tries the market:
     * scheme and falls back to the https store page when no installed activity resolves the market
     * URI.
     */
    public static final Intent getGooglePlayIntent(Context _context, String _appId, String _utmSource, String _utmMedium) {
        String uriPart = "?id=" + _appId;
        // The referrer is added only when both source and medium are non-empty; if either is
        // missing, the URI carries just the id. The "=" and "&" inside the referrer are
        // pre-encoded as %3D and %26 so that they stay part of one referrer parameter.
        if (!TextUtils.isEmpty(_utmSource) && !TextUtils.isEmpty(_utmMedium)) {
            // For example, app "x.y", source "s" and medium "m" give
            // "?id=x.y&referrer=utm_source%3Ds%26utm_medium%3Dm".
            uriPart += "&referrer=utm_source%3D" + _utmSource + "%26utm_medium%3D" + _utmMedium;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the caller start the intent from a non-Activity Context,
        // such as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details" + uriPart));

        // fall back to the web store when no market app can handle the intent
        ResolveInfo resolveInfo = _context.getPackageManager().resolveActivity(intent, 0);
        // resolveActivity with no flags returns null when no activity handles the market URI.
        if (resolveInfo != null) {
            return intent;
        } else {
            // The fallback intent gets the same flag and the same query part, so the referrer is
            // kept on the web page too.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details" + uriPart));
            return intent;
        }
    }

    /**
     * Defaults to an empty string, so callers get "" rather than null before saveExtraInfo runs.
     */
    public static String getExtraInfo(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _extraInfo = _mgr.getString(PREF_EXTRA_INFO, "");
        return _extraInfo;
    }

    public static void saveExtraInfo(Context _context, String _extraInfo) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_EXTRA_INFO, _extraInfo).commit();
    }

    public static String getGsId(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _gsId = _mgr.getString(PREF_GSID, null);
        return _gsId;
    }

    public static void saveGsId(Context _context, String _gsId) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_GSID, _gsId).commit();
    }

    public static String getGooglePaymentInfo(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _paymentInfo = _mgr.getString(PREF_GOOGLEPAYMENT_INFO, null);
        return _paymentInfo;
    }

    /**
     * Writes the same key that getGooglePaymentInfo reads, so the two form a pair despite the
     * differing spelling in the method names.
     */
    public static void saveGooglePayemtnInfo(Context _context, String _paymentInfo) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_GOOGLEPAYMENT_INFO, _paymentInfo).commit();
    }

    public static String getItemID(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _itemID = _mgr.getString(PREF_ITEM_ID, null);
        return _itemID;
    }

    public static void saveItemID(Context _context, String _itemID) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_ITEM_ID, _itemID).commit();
    }

    public static String getLoginToken(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _loginToken = _mgr.getString(PREF_LOGIN_TOKEN, null);
        return _loginToken;
    }

    public static void saveLoginToken(Context _context, String _loginToken) {

        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_LOGIN_TOKEN, _loginToken).commit();
    }

    public static String getRegId(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _regId = _mgr.getString(PREF_REG_ID, null);
        return _regId;
    }

    public static void saveRegId(Context _context, String _regId) {

        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_REG_ID, _regId).commit();
    }

    /**
     * Defaults to false, so a fresh install reports the status as not done until
     * saveCpaStatus(true) is called.
     */
    public static boolean getCpaStatus(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean _status = _mgr.getBoolean(PREF_CPA_DONE, false);
        return _status;
    }

    public static void saveCpaStatus(Context _context, boolean _status) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putBoolean(PREF_CPA_DONE, _status).commit();
    }

    /**
     * Defaults to false, so the flag stays off until saveIsShowWidget(true) is stored.
     */
    public static boolean getIsShowWidget(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean _isShowWidget = _mgr.getBoolean(PREF_IS_SHOW_WIDGET, false);
        return _isShowWidget;
    }

    public static void saveIsShowWidget(Context _context, boolean _isShowWidget) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putBoolean(PREF_IS_SHOW_WIDGET, _isShowWidget).commit();
    }

    public static String getLoginWebUrl(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _loginWebUrl = _mgr.getString(PREF_LOGIN_WEB_URL, null);
        return _loginWebUrl;
    }

    public static void saveLoginWebUrl(Context _context, String _loginWebUrl) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_LOGIN_WEB_URL, _loginWebUrl).commit();
    }

    /**
     * The stored key string is "sessionKey" rather than a name matching the method, so existing
     * data depends on that exact string.
     */
    public static String getAccessKey(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        String _accessKEY = _mgr.getString(PREF_ACCESS_KEY, null);
        return _accessKEY;
    }

    public static void saveAccessKey(Context _context, String _accessKey) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putString(PREF_ACCESS_KEY, _accessKey).commit();
    }

    /**
     * This boolean alone defaults to true, so a fresh install counts as a first login until
     * saveIsFirstLogin(false) is stored.
     */
    public static boolean getIsFirstLogin(Context _context) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean _firstLogin = _mgr.getBoolean(PREF_FIRST_LOGIN, true);
        return _firstLogin;
    }

    public static void saveIsFirstLogin(Context _context, boolean _isFirstLogin) {
        SharedPreferences _mgr = PreferenceManager.getDefaultSharedPreferences(_context);
        _mgr.edit().putBoolean(PREF_FIRST_LOGIN, _isFirstLogin).commit();
    }

}
