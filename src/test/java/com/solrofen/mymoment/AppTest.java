/*
 * Robolectric tests of the launcher flow, the JSON readers in ResponseHandler, and the request and
 * cookie handling of MMApplication. Each test builds its own inputs; the shared pieces are the
 * sample video path and a colour check for frames taken from it. The app name and version values
 * are those that MMApplication's startup puts into Constant.
 */
package com.solrofen.mymoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.solrofen.mymoment.common.Constant;
import com.solrofen.mymoment.connection.ResponseHandler;
import com.solrofen.mymoment.object.OurAppObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The start, the apps list and the requests: what the app does before and beside its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Absolute path of the sample video, resolved from the directory the tests run in; the
     * launcher test expects this exact string back.
     */
    static final String strVideo = new File("src/test/resources/colors.mp4").getAbsolutePath();

    /**
     * The picture's middle has the colour, give or take what the video's compression changes.
     */
    static void assertColour(int nExpected, Bitmap bmp) {
        // The centre pixel; for a 64 by 48 frame this is (32, 24).
        int nActual = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
        // Each colour byte is compared on its own: blue at shift 0, green at 8, red at 16; alpha
        // is not checked. With a tolerance of 24 per byte, an expected red of 0xFF passes with
        // 0xE8 but not with 0xE6.
        for (int nShift = 0; nShift < 24; nShift += 8)
            assertEquals(String.format("%08X", nActual), (nExpected >> nShift) & 0xFF, (nActual >> nShift) & 0xFF, 24);
    }

    @Test
    public void launcherPicksVideoAndOpensDetail() {
        // The Application already exists under Robolectric, so these checks see what its startup
        // filled in.
        MMApplication app = MMApplication.getInstance();
        assertNotNull(app.getObserver());
        assertNotNull(MMApplication.fontAppName);
        assertEquals("MyMoment", Constant.strAppName);
        assertEquals("2.1", Constant.strAppversion);
        assertEquals(8, Constant.nAppversionCode);

        // setupActivity runs the screen through onResume, so the button's listener is attached
        // before the click.
        Activity act = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(act);
        act.findViewById(com.solrofen.MyMovementAndroid.R.id.btn_Main_Pick).performClick();
        Intent iPick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, iPick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, iPick.getData());

        // a cancelled picker changes nothing
        shadow.receiveResult(iPick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // A file Uri takes the scheme branch of getPath, so no query is needed and the path comes
        // back unchanged.
        shadow.receiveResult(iPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(strVideo))));
        Intent iDetail = shadow.getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), iDetail.getComponent().getClassName());
        assertEquals(strVideo, iDetail.getStringExtra("videoPath"));
    }

    @Test
    public void ourAppsReadsEntriesWithDefaults() throws Exception {
        // Three entries: a full object with a mistyped isPro and a null order, a bare number, and
        // an empty object.
        JSONArray jsonArray = new JSONArray("[{\"id\": 7, \"AppName\": \"Clock\", \"AppStoreURL\": \"http://store/clock\", \"isPro\": \"x\","
                + " \"order\": null, \"isLive\": 1}, 5, {}]");
        ArrayList<OurAppObject> arrApps = ResponseHandler.getOurApps(jsonArray);
        // the entry that is no object is skipped; missing, null and mistyped fields give "" and 0
        assertEquals(2, arrApps.size());
        OurAppObject app = arrApps.get(0);
        assertEquals(7, app.getId());
        assertEquals("Clock", app.getAppName());
        assertEquals("http://store/clock", app.getAppStoreURL());
        assertEquals(1, app.getIsLive());
        assertEquals(0, app.getIsPro());
        assertEquals(0, app.getOrder());
        assertEquals("", app.getAppDescription());
        assertEquals("", arrApps.get(1).getAppName());
        // A null array gives an empty list rather than an exception.
        assertTrue(ResponseHandler.getOurApps(null).isEmpty());
    }

    @Test
    public void jsonHelpersFallBackOnMissingNullAndMistyped() throws Exception {
        // One key of each JSON kind, so each helper meets its own type, a null and a wrong type.
        JSONObject json = new JSONObject("{\"s\": \"a\", \"n\": null, \"f\": 1.5, \"b\": true, \"o\": {\"k\": 1}, \"a\": [1, 2]}");
        assertEquals("a", ResponseHandler.getString(json, "s"));
        assertEquals("", ResponseHandler.getString(json, "n"));
        assertEquals(1.5f, ResponseHandler.getFloat(json, "f"), 0);
        // A string where a float is expected gives 0.
        assertEquals(0f, ResponseHandler.getFloat(json, "s"), 0);
        assertTrue(ResponseHandler.getBool(json, "b"));
        assertFalse(ResponseHandler.getBool(json, "s"));
        assertFalse(ResponseHandler.getBool(json, "missing"));
        assertEquals(1, ResponseHandler.getJSONObject(json, "o").length());
        // An array asked for as an object gives an empty object.
        assertEquals(0, ResponseHandler.getJSONObject(json, "a").length());
        assertEquals(2, ResponseHandler.getJSONArray(json, "a").length());
        // A null asked for as an array gives an empty array.
        assertEquals(0, ResponseHandler.getJSONArray(json, "n").length());
        // A non-numeric string gives 0 here, matching the 0 that isPro "x" gave in the apps list
        // above.
        assertEquals(0, ResponseHandler.getInt(json, "s"));
    }

    @Test
    public void requestsAndCookies() {
        MMApplication app = MMApplication.getInstance();
        // Null listeners: the test inspects the request's settings, not any response.
        Request<String> request = new StringRequest("http://localhost:1/", null, null);
        // After queuing with this call, the request must carry the settings checked below: no
        // caching, a 30000 ms timeout, no retries so far, and tag 111.
        app.addToRequestQueue(request, 0);
        assertFalse(request.shouldCache());
        assertEquals(30000, request.getTimeoutMs());
        assertEquals(0, request.getRetryPolicy().getCurrentRetryCount());
        assertEquals(111, request.getTag());
        // Cancelling by the same tag marks the queued request cancelled.
        app.cancelPendingRequests(111);
        assertTrue(request.isCanceled());

        Map<String, String> header = app.getHeader();
        assertEquals("application/json; charset=utf-8", header.get("Content-Type"));
        // With no cookie saved, the header has no Cookie key at all.
        assertFalse(header.containsKey("Cookie"));
        app.saveCookie("sid=1");
        // Saving null keeps the earlier cookie, as the next line checks.
        app.saveCookie(null);
        assertEquals("sid=1", app.getHeader().get("Cookie"));
        app.removeCookie();
        // After removal the cookie reads as an empty string, not null.
        assertEquals("", app.getCookie());
    }
}
