/*
 * Logging and dialog helpers shared by the screens. The progress dialog lives in one static slot,
 * so only one shows at a time.
 */
package com.solrofen.mymoment.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;

public class MyUtils {

    static ProgressDialog dlgProgress;

    public static void Log(String strMessage) {
        android.util.Log.d("MyMoment", strMessage);
    }

    public static void showAlertDialog(Activity act, String strMessage, String strButton) {
        // A null listener means the button only closes the dialog.
        new AlertDialog.Builder(act).setMessage(strMessage).setPositiveButton(strButton, null).show();
    }

    /**
     * A dialog that closes itself after two seconds, like a toast, titled by how the work went.
     */
    public static void showDoneToastDialog(Activity act, String strMessage, boolean isDone) {
        final AlertDialog dialog = new AlertDialog.Builder(act).setTitle(isDone ? "Done" : "Error").setMessage(strMessage).show();
        // new Handler() binds to the calling thread's Looper, so this must run on the main thread.
        // The isShowing check covers a dialog the user has already closed within the two seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }, 2000);
    }

    public static void showProgress(Activity act, String strMessage) {
        // Closing any earlier dialog first keeps the single static slot from losing track of one
        // that is still showing.
        dismissProgress();
        // Indeterminate and not cancelable, so it stays until dismissProgress runs.
        dlgProgress = ProgressDialog.show(act, null, strMessage, true, false);
    }

    public static void dismissProgress() {
        if (dlgProgress != null && dlgProgress.isShowing())
            dlgProgress.dismiss();
        // Cleared even when the dialog was already hidden, so a second call does nothing.
        dlgProgress = null;
    }
}
