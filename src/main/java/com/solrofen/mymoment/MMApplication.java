/*
 * Sets up shared, process-wide state when the app starts: an observer, a Volley request queue, a
 * default cookie handler, crash reporting, lifecycle tracking, typefaces, and device and app
 * details stored in Constant's static fields. Other classes reach it through the static
 * getInstance and the static font fields, which hold values only after onCreate has run. It also
 * keeps a cookie in private preferences and builds JSON request headers that carry it.
 */
package com.solrofen.mymoment;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solrofen.mymoment.common.AppObserver;
import com.solrofen.mymoment.common.ApplicationLifeCycle;
import com.solrofen.mymoment.common.Constant;
import com.solrofen.MyMovementAndroid.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

public class MMApplication extends Application {

    private static MMApplication sInstance;
    private RequestQueue mRequestQueue;
    private AppObserver observer;
    SharedPreferences sharedPreferences;

    public static Typeface fontUltraLight, fontLight, fontRegular, fontMedium, fontBold, fontAppName;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance already works for the helpers called below and for any code
        // they reach.
        sInstance = this;

        observer = new AppObserver(getApplicationContext());
        mRequestQueue = Volley.newRequestQueue(sInstance);
        // Installs a process-wide cookie manager that accepts all cookies for connections that use
        // the default CookieHandler.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        Fabric.with(this, new Crashlytics());
        ApplicationLifeCycle.init(this);
        initializeFonts();

        // Only NameNotFoundException is caught; if the package lookup fails, the Constant fields
        // assigned after it keep their earlier values.
        try {
            Constant.strDeviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Constant.strAppversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Constant.nAppversionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            Constant.strPackageName = getPackageName();
            Constant.strAppName = getResources().getString(R.string.app_name);
            TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The country code comes from the current network and is upper-cased; it is empty when
            // the network reports none.
            Constant.strCountryCode = manager.getNetworkCountryIso().toUpperCase();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initializeFonts() {
        fontUltraLight = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue_UltraLight.otf");
        fontLight = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue_Light.otf");
        fontRegular = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue.otf");
        fontMedium = Typeface.createFromAsset(getAssets(), "fonts/helveticaNeue_medium.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue_Bold.otf");
        fontAppName = Typeface.createFromAsset(getAssets(), "fonts/SonsieOne_Regular.ttf");
    }

    public AppObserver getObserver() {
        return observer;
    }

    public static synchronized MMApplication getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        // Rebuilds the queue lazily if it is null, so callers always get a queue back.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, int tag) {
        req.setShouldCache(false);
        // Sets a 30 second timeout, zero retries and a backoff multiplier of 1.0.
        req.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        // A tag of 0 becomes 111, so cancelPendingRequests(111) cancels requests added with either
        // 0 or 111.
        req.setTag(tag == 0 ? 111 : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(int tag) {
        // Does nothing if no queue exists yet.
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(tag);
    }

    public SharedPreferences getPreferences() {
        // Opens the "StoreCookie" preferences file on each call and also stores it in the field.
        sharedPreferences = getSharedPreferences("StoreCookie", MODE_PRIVATE);
        return sharedPreferences;
    }

    public void saveCookie(String value) {
        if (value == null)
            return;
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cookie", value);
        editor.apply();
    }

    public String getCookie() {
        // Returns an empty string when no cookie is stored.
        return getPreferences().getString("cookie", "");
    }

    public void removeCookie() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove("cookie");
        editor.apply();
    }

    public Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        // The Cookie header is added only when a non-empty cookie is stored.
        if (!getCookie().equals("")) {
            header.put("Cookie", getCookie());
        }
        // This replaces the Content-Type value put above, so the final header includes the
        // charset.
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }
}
