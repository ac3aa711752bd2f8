/*
 * Client for a set of premium-purchase endpoints. Each of the four request methods gathers
 * name/value pairs as HttpClient.HttpHeader objects, encodes them with ParamEncoder into a POST
 * body, and sends the body through the one HttpClient built in the constructor. The URL is apiUrl
 * plus a PHP script name. The result handler logs the notify code, status and body. When a
 * callback was given, it then forwards the status and, for the two verify calls, values parsed
 * from the JSON body. Device, locale and app details set in the constructor are reused by the
 * requests that send them. If encoding fails, no request is sent and the callback is not called.
 */
package premium;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateTime;
import app.util.DeviceConfig;
import app.util.HttpClient;
import app.util.Logger;
import app.util.ParamEncoder;
import app.util.SystemUtil;

public abstract class PremiumApi {
    /**
     * Base of every request URL. It starts equal to baseUrl and, being protected and non-final,
     * can be reassigned by a subclass before requests are made.
     */
    protected String apiUrl;
    protected String baseUrl;
    protected String host;
    protected Context context;
    protected HttpClient httpClient;
    protected String platform;
    protected String osVersion;
    protected String language;
    protected String appVersion;
    protected String appId;
    protected String appStore;
    public interface UpdatePaidCallback {
        void onUpdated(int status);
    }
    public interface AddPaidCallback {
        void onAdded(int status);
    }
    public interface VerifyCallback {
        void onVerified(int status, boolean verified, int state);
    }
    public interface PromoCallback {
        void onPromoResult(int status, boolean valid, String name, String message);
    }

    public PremiumApi(Context context, String menu, String id, String store) {
        this.context = context;
        this.appId = id;
        this.appStore = store;
        host = "www.vendor.example";
        // The system property premium.server, such as "http://127.0.0.1:8099", replaces the host.
        baseUrl = System.getProperty("premium.server", "https://" + host) + "/app/api/" + menu;
        apiUrl = baseUrl;
        platform = "Android";
        osVersion = Build.VERSION.RELEASE;
        // language holds the ISO code of the default locale, while the lang request values come
        // from getLanguageName as an English display name.
        language = Locale.getDefault().getLanguage();
        appVersion = SystemUtil.getAppVersion(this.context);
        httpClient = new HttpClient();
        // The header name is derived from appId, so appId "abc" gives "x-abc-statusCode".
        httpClient.setResultCodeHeader("x-" + appId + "-statusCode");
    }
    /**
     * Returns the English name of the country of SystemUtil's locale, such as "Germany" for de_DE;
     * a locale with no country gives an empty string.
     */
    private String getCountryName() {
        Locale locale = SystemUtil.getLocale();
        return locale.getDisplayCountry(Locale.ENGLISH);
    }

    /**
     * Works like getCountryName but for the language, such as "German" for de_DE.
     */
    private String getLanguageName() {
        Locale locale = SystemUtil.getLocale();
        return locale.getDisplayLanguage(Locale.ENGLISH);
    }
    public void addPaidUser(String deviceId, String orderNo, String purchaseToken,
                            String purchaseType, long purchaseTime, int purchaseState,
                            final AddPaidCallback callback) {
        // Returns at once in this case: no request is sent and the callback is not called.
        if (deviceId == null && purchaseToken == null) {
            return;
        }
        Logger.logInfo("PremiumApi", "add paid user");
        String url = apiUrl + "/addPaidUser.php";
        String postParams = null;
        ArrayList<HttpClient.HttpHeader> params =
                new ArrayList<>();
        // orderNo and purchaseToken are sent only together with a token; a call with only a device
        // id sends just the remaining fields.
        if (purchaseToken != null) {
            params.add(new HttpClient.HttpHeader("orderNo", orderNo));
            params.add(new HttpClient.HttpHeader("purchaseToken", purchaseToken));
        }
        params.add(new HttpClient.HttpHeader("purchaseType", purchaseType));
        params.add(new HttpClient.HttpHeader("deviceId", deviceId));
        // String concatenation turns the long here and the int below into decimal text.
        params.add(new HttpClient.HttpHeader("purchaseTime", "" + purchaseTime));
        params.add(new HttpClient.HttpHeader("purchaseState", "" + purchaseState));
        params.add(new HttpClient.HttpHeader("lang", getLanguageName()));
        params.add(new HttpClient.HttpHeader("country", getCountryName()));
        params.add(new HttpClient.HttpHeader("devModel", Build.MODEL));
        params.add(new HttpClient.HttpHeader("appstore", appStore));
        params.add(new HttpClient.HttpHeader("appver", appVersion));
        try {
            postParams = ParamEncoder.encodeParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // postParams is still null only when encoding threw, and then the call ends without a
        // request or a callback.
        if (postParams != null) {
            httpClient.post(url, null, postParams,
                    new HttpClient.HttpCallback() {
                        @Override
                        public void onResult(HttpClient.HttpNotifyCode resultCode, int statusCode, String result) {
                            Logger.logInfo("PremiumApi", "onHttpPostResult code: " + resultCode + ", extraCode: " + statusCode + ", result: " + result);
                            if (callback != null) {
                                // Only the status code reaches the caller; the notify code and
                                // body are only logged.
                                callback.onAdded(statusCode);
                            }
                        }
                    });
        }
    }
    /**
     * Posts deviceId, purchaseToken and the new state as given, with no early return for null
     * arguments.
     */
    public void updatePaidUser(String deviceId, String purchaseToken,
                               int state, final UpdatePaidCallback callback) {
        Logger.logInfo("PremiumApi", "update paid user");
        String url = apiUrl + "/updatePaidUser.php";
        String postParams = null;
        ArrayList<HttpClient.HttpHeader> params =
                new ArrayList<>();
        params.add(new HttpClient.HttpHeader("deviceId", deviceId));
        params.add(new HttpClient.HttpHeader("purchaseToken", purchaseToken));
        params.add(new HttpClient.HttpHeader("purchaseState", "" + state));
        try {
            postParams = ParamEncoder.encodeParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (postParams != null) {
            httpClient.post(url, null, postParams,
                    new HttpClient.HttpCallback() {
                        @Override
                        public void onResult(HttpClient.HttpNotifyCode resultCode, int statusCode, String result) {
                            Logger.logInfo("PremiumApi", "onHttpPostResult code: " + resultCode + ", extraCode: " + statusCode + ", result: " + result);
                            if (callback != null) {
                                callback.onUpdated(statusCode);
                            }
                        }
                    });
        }
    }
    public void verifyPaidUser(final VerifyCallback callback) {
        // The device id comes from DeviceConfig rather than from a parameter.
        String deviceId = DeviceConfig.getDeviceId(context);
        if (deviceId == null) {
            if (callback != null) {
                // No request is made without a device id; instead the callback gets status 30000,
                // verified false and state -1.
                callback.onVerified(30000,
                        false, -1);
            }
            return;
        }
        Logger.logInfo("PremiumApi", "verify paid user");
        String url = apiUrl + "/verifyPaidUser.php";
        String postParams = null;
        ArrayList<HttpClient.HttpHeader> params =
                new ArrayList<>();
        params.add(new HttpClient.HttpHeader("deviceId", deviceId));
        // requestTime is the value returned by DateTime.getLocalSeconds, as decimal text.
        params.add(new HttpClient.HttpHeader("requestTime", "" + DateTime.getLocalSeconds()));
        // The "" + prefix makes the value a String; a null name would be sent as the text "null".
        params.add(new HttpClient.HttpHeader("lang", "" + getLanguageName()));
        params.add(new HttpClient.HttpHeader("country", "" + getCountryName()));
        params.add(new HttpClient.HttpHeader("devModel", Build.MODEL));
        params.add(new HttpClient.HttpHeader("appver", appVersion));
        try {
            postParams = ParamEncoder.encodeParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (postParams != null) {
            httpClient.post(url, null, postParams,
                    new HttpClient.HttpCallback() {
                        @Override
                        public void onResult(HttpClient.HttpNotifyCode resultCode, int statusCode, String result) {
                            Logger.logInfo("PremiumApi", "onHttpPostResult code: " + resultCode + ", extraCode: " + statusCode + ", result: " + result);
                            if (callback != null) {
                                // verified depends only on statusCode being exactly 20000, not on
                                // the body.
                                boolean verified = (statusCode == 20000);
                                // state stays -1 in four cases: the body is null, it is not valid
                                // JSON, it lacks purchaseState, or it holds a value getInt cannot
                                // convert. Each of these skips or aborts the assignment.
                                int state = -1;
                                if (result != null) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        if (obj.has("purchaseState")) {
                                            state = obj.getInt("purchaseState");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A non-null callback is called exactly once per result, whatever
                                // the outcome of parsing.
                                callback.onVerified(statusCode, verified, state);
                            }
                        }
                    });
        }
    }
    public void verifyPromoCode(String promoCode, final PromoCallback callback) {
        Logger.logInfo("PremiumApi", "verify promo code");
        String url = apiUrl + "/verifyPromoCode.php";
        String postParams = null;
        ArrayList<HttpClient.HttpHeader> params =
                new ArrayList<>();
        // Only the promo code is sent; no device or app details go with this request.
        params.add(new HttpClient.HttpHeader("promoCode", promoCode));
        try {
            postParams = ParamEncoder.encodeParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (postParams != null) {
            httpClient.post(url, null, postParams,
                    new HttpClient.HttpCallback() {
                        @Override
                        public void onResult(HttpClient.HttpNotifyCode resultCode,
                                             int statusCode, String result) {
                            Logger.logInfo("PremiumApi",
                                    "onHttpPostResult code: " + resultCode
                                            + ", extraCode: " + statusCode
                                            + ", result: " + result);
                            if (callback != null) {
                                // Both strings start empty and stay empty when their key is
                                // missing or when parsing the body fails.
                                String campaignName = "";
                                String promoMsg = "";
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    campaignName = obj.has("campaignName") ?
                                            obj.getString("campaignName") : "";
                                    promoMsg = obj.has("promoMsg") ?
                                            obj.getString("promoMsg") : "";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                // valid is true only for status 30000, whatever the body held.
                                boolean valid = (statusCode == 30000);
                                callback.onPromoResult(statusCode, valid,
                                        campaignName, promoMsg);
                            }
                        }
                    });
        }
    }
}
