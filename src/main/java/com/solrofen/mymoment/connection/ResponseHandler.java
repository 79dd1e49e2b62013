/*
 * Turns a JSON array of app entries into OurAppObject instances, and offers helpers that read one
 * typed value from a JSONObject, returning a fallback instead of throwing. getOurApps reads each
 * entry's fields through getInt and getString, using the key names from PlayerApiUrl. Each helper
 * returns its default (a new empty object or array, "", 0, 0f or false) in three cases: the key is
 * absent, it holds JSON null, or org.json cannot convert its value. No state is kept between
 * calls.
 */
package com.solrofen.mymoment.connection;

import com.solrofen.mymoment.common.MyUtils;
import com.solrofen.mymoment.object.OurAppObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler {

    public static ArrayList<OurAppObject> getOurApps(JSONArray jsonArray){

        ArrayList<OurAppObject> arrOurApp = new ArrayList<>();
        // A null or empty array yields an empty list, never null.
        if(jsonArray != null && jsonArray.length() > 0){
            for (int i = 0; i < jsonArray.length(); i++) {
                // Failures are caught per element, so an element that is not a JSONObject is
                // logged and skipped while the remaining elements are still parsed.
                try {
                    JSONObject jsonObject   = jsonArray.getJSONObject(i);

                    OurAppObject ourAppObject = new OurAppObject();
                    // A missing or unconvertible field comes through as 0 or "" rather than
                    // dropping the whole entry.
                    ourAppObject.setId(getInt(jsonObject, PlayerApiUrl.strOurAppId));
                    ourAppObject.setAppDescription(getString(jsonObject, PlayerApiUrl.strOurAppAppDescription));
                    ourAppObject.setAppIcon(getString(jsonObject, PlayerApiUrl.strOurAppAppIcon));
                    ourAppObject.setAppIconLocation(getString(jsonObject, PlayerApiUrl.strOurAppAppIconLocation));
                    ourAppObject.setAppName(getString(jsonObject, PlayerApiUrl.strOurAppAppName));
                    ourAppObject.setAppStoreURL(getString(jsonObject, PlayerApiUrl.strOurAppAppStoreURL));
                    ourAppObject.setCreated_date(getString(jsonObject, PlayerApiUrl.strOurAppCreated_date));
                    ourAppObject.setIsLive(getInt(jsonObject, PlayerApiUrl.strOurAppIsLive));
                    ourAppObject.setIsPro(getInt(jsonObject, PlayerApiUrl.strOurAppIsPro));
                    ourAppObject.setOrder(getInt(jsonObject, PlayerApiUrl.strOurAppOrder));
                    ourAppObject.setUpdated_date(getString(jsonObject, PlayerApiUrl.strOurAppUpdated_date));

                    arrOurApp.add(ourAppObject);

                }catch (Exception e) {
                    e.printStackTrace();
                    MyUtils.Log(e.toString());
                }
            }
        }

        return arrOurApp;
    }



    /**
     * get json object, or an empty one if missing
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String name){

        try {
            // The isNull check makes an explicit JSON null fall back as well, because
            // getJSONObject would throw on it.
            if(jsonObject.has(name) && !jsonObject.isNull(name)){
                return jsonObject.getJSONObject(name);
            }
            else{
                return new JSONObject();
            }
        } catch (JSONException e) {
            // Reached when the key holds something other than an object, such as a string or
            // number.
            return new JSONObject();
        }
    }

    /**
     * get json Array, or an empty one if missing
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String name){

        try {
            if(jsonObject.has(name) && !jsonObject.isNull(name)){
                return jsonObject.getJSONArray(name);
            }
            else{
                return new JSONArray();
            }
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
    /**
     * get string value, or "" if missing
     */
    public static String getString(JSONObject jsonObject, String name){

        String strRet   = "";
        try {
            // Same has/isNull guard as the other helpers, so a null value gives "" rather than a
            // "null" string or an exception.
            if(jsonObject.has(name) && !jsonObject.isNull(name)){
                strRet      = jsonObject.getString(name);
            }
        } catch (JSONException e) {
            strRet      = "";
        }

        return strRet;
    }

    /**
     * get integer value, or 0 if missing
     */
    public static int getInt(JSONObject jsonObject, String name){

        int nRet   = 0;
        try {
            if(jsonObject.has(name) && !jsonObject.isNull(name)){
                nRet      = jsonObject.getInt(name);
            }
        } catch (JSONException e) {
            nRet      = 0;
        }

        return nRet;
    }

    /**
     * get float value, or 0 if missing
     */
    public static float getFloat(JSONObject jsonObject, String name){

        float fRet   = 0;
        try {
            if(jsonObject.has(name) && !jsonObject.isNull(name)){
                // Read as a double and narrowed to float, so digits beyond float precision are
                // lost.
                fRet      = (float) jsonObject.getDouble(name);
            }
        } catch (JSONException e) {
            fRet      = 0;
        }

        return fRet;
    }

    /**
     * get boolean value, or false if missing
     */
    public static boolean getBool(JSONObject jsonObject, String name){

        boolean bRet    = false;
        try {
            if(jsonObject.has(name) && !jsonObject.isNull(name)){
                // A present value that org.json cannot read as a boolean lands in the catch and
                // gives false.
                bRet      = jsonObject.getBoolean(name);
            }
        } catch (JSONException e) {
            bRet      = false;
        }

        return bRet;
    }
}
