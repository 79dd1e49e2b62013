/*
 * Defines the apps-list endpoint URL and the JSON key names for each app entry.
 * ResponseHandler.getOurApps reads entries with these keys. All fields are public, static and
 * non-final, so any class can reassign them at runtime.
 */
package com.solrofen.mymoment.connection;

public class PlayerApiUrl {

    public static String strHostName = "http://apps-host.example/iplayer/";
    /**
     * Built once when the class initializes, so reassigning strHostName later leaves this URL
     * unchanged.
     */
    public static String strOurApps = strHostName + "appslist.php";

    public static String strParamOurAppPackage     = "packageName";
    public static String strOurAppAppDescription   = "AppDescription";
    public static String strOurAppAppIcon          = "AppIcon";
    public static String strOurAppAppName          = "AppName";
    public static String strOurAppAppStoreURL      = "AppStoreURL";
    public static String strOurAppAppIconLocation  = "AppIconLocation";
    public static String strOurAppCreated_date     = "created_date";
    public static String strOurAppUpdated_date     = "updated_date";
    public static String strOurAppId               = "id";
    public static String strOurAppIsLive           = "isLive";
    public static String strOurAppIsPro            = "isPro";
    public static String strOurAppOrder            = "order";

}
