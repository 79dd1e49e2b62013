/*
 * Once registered on the Application, this sees every screen start and stop and keeps a running
 * count of the started screens.
 */
package com.solrofen.mymoment.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started screens to log when the app comes to the foreground and goes to the background.
 */
public class ApplicationLifeCycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Shared by all instances. It goes from 0 to 1 on the first start and back to 0 on the last
     * stop.
     */
    static int nStarted = 0;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new ApplicationLifeCycle());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value: with 0 started, this start logs foreground
        // and leaves the count at 1.
        if (nStarted++ == 0)
            MyUtils.Log("App in foreground");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement compares the new value, so stopping the only started screen takes 1 to
        // 0 and logs background. When screen A gives way to B, B starts before A stops, so the
        // count goes 1, 2, 1 and nothing is logged.
        if (--nStarted == 0)
            MyUtils.Log("App in background");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
