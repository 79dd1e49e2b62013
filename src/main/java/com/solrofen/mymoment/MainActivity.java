/*
 * Offers one button that opens the system picker for videos in external media storage. When the
 * picker answers, onActivityResult turns the chosen Uri into a file path with getPath and passes
 * it to DetailActivity as the "videoPath" extra. The request code PICK_VIDEO links the picker's
 * answer back to this screen.
 */
package com.solrofen.mymoment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.solrofen.MyMovementAndroid.R;

/**
 * The launcher: the user picks a video, which DetailActivity then shows.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult, so only the picker's answer can start the detail
     * screen.
     */
    private static final int PICK_VIDEO = 1;
    Activity act;
    Button btnPick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        act = this;

        btnPick = (Button) findViewById(R.id.btn_Main_Pick);
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a result without an Intent, or an Intent without a Uri all end here
        // with nothing started, as AppTest checks for RESULT_CANCELED.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String strPath = getPath(data.getData());
            // No path, for example when the query below finds no row, means no detail screen.
            if (strPath != null) {
                Intent iDetail = new Intent(act, DetailActivity.class);
                iDetail.putExtra("videoPath", strPath);
                startActivity(iDetail);
            }
        }
    }

    /**
     * A file Uri gives its path, a media-store Uri its data column.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String strPath = null;
        // Only the DATA column is asked for, so index 0 below is that column. The first row is
        // taken, and the cursor is closed whether or not a row came back.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                strPath = cursor.getString(0);
            cursor.close();
        }
        return strPath;
    }
}
