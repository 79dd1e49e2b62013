/*
 * Runs either as a program or as a test. main sets the video property, runs start through JUnit,
 * prints each failure's trace and exits with 0 or 1. start walks through the launcher like a user,
 * answers the picker with a file Uri, builds DetailActivity from the Intent the launcher started,
 * and save draws each screen's window into a PNG.
 */
package com.solrofen.mymoment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.solrofen.MyMovementAndroid.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric, its host here: the launcher, the video picker answered with
 * the file given (or the sample one), and a picture of each screen reached, under target/screens.
 * Run with: mvn -q test-compile exec:java [-Dexec.args=video.mp4]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // The property is how main hands the file to start, since JUnit builds the test itself and
        // gives it no arguments.
        System.setProperty("video", args.length > 0 ? args[0] : "src/test/resources/colors.mp4");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // The exit status tells a shell whether the run succeeded; failure traces have already
        // been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        // setup runs the activity through resume, so its views exist to draw and click.
        Activity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(act, "launcher");
        act.findViewById(R.id.btn_Main_Pick).performClick();
        ShadowActivity shadow = shadowOf(act);
        // getAbsoluteFile turns a relative argument into a full path before it becomes a file Uri.
        Uri uriVideo = Uri.fromFile(new File(System.getProperty("video")).getAbsoluteFile());
        // RESULT_OK with a data Uri is what onActivityResult needs to start the detail screen.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uriVideo));
        // The Intent the launcher started, with its videoPath extra, becomes the detail screen's
        // own Intent.
        save(Robolectric.buildActivity(DetailActivity.class, shadow.getNextStartedActivity()).setup().get(), "detail");
    }

    static void save(Activity act, String strName) throws IOException {
        View decor = act.getWindow().getDecorView();
        // The window decor must already have a size, since a zero width or height makes
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File file = new File("target/screens", strName + ".png").getAbsoluteFile();
        // Creates target/screens if needed; a folder that already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println(strName + ": " + file);
    }
}
