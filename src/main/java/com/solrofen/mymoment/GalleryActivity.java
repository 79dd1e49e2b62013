/*
 * Shows snapshot images in a three-column grid. The "isFromPlay" extra picks the source: the
 * static arrSnapBmp list of either VideoPlayActivity or VideoTrimActivity, which is copied into
 * arrImage. Tapping an image opens GalleryDetailActivity with the same flag and the tapped
 * position, and that screen reads the same static list by index. Going back always returns
 * RESULT_OK.
 */
package com.solrofen.mymoment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrofen.MyMovementAndroid.R;
import com.solrofen.mymoment.adapter.DetailAdapter;
import com.solrofen.mymoment.common.Constant;
import com.solrofen.mymoment.fragment.VideoPlayActivity;
import com.solrofen.mymoment.fragment.VideoTrimActivity;
import com.solrofen.mymoment.object.DetailObject;
import com.solrofen.mymoment.views.DividerItemDecoration;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    RecyclerView rvGallery;
    GridLayoutManager gridLayoutManager;
    DividerItemDecoration decoration;
    TextView txtTitle;
    ImageView imgBack;
    Activity act;
    ArrayList<DetailObject> arrImage = new ArrayList<>();
    DetailAdapter detailAdapter;
    boolean isFromPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        act = this;

        isFromPlay = getIntent().getBooleanExtra("isFromPlay", false);
        // The list is copied once here, so later changes to the static list do not show in this
        // grid until the activity is recreated.
        if (isFromPlay)
            arrImage.addAll(VideoPlayActivity.arrSnapBmp);
        else
            arrImage.addAll(VideoTrimActivity.arrSnapBmp);

        imgBack = (ImageView) findViewById(R.id.img_Gallery_Back);
        txtTitle = (TextView) findViewById(R.id.txt_Gallery_Title);
        rvGallery = (RecyclerView) findViewById(R.id.rv_Gallery);

        txtTitle.setTypeface(MMApplication.fontRegular);
        // For example, four snapshots give "Total 4 Image(s)".
        txtTitle.setText(String.format("Total %d Image(s)", arrImage.size()));

        // The 5 dp spacing is converted to pixels for the screen density.
        decoration = new DividerItemDecoration(Constant.dpToPx(act, 5));
        rvGallery.addItemDecoration(decoration);

        gridLayoutManager = new GridLayoutManager(act, 3);
        rvGallery.setLayoutManager(gridLayoutManager);

        detailAdapter = new DetailAdapter(act, arrImage);
        rvGallery.setAdapter(detailAdapter);

        detailAdapter.setOnItemClickListener(new DetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int nPos) {
                Intent iDetail = new Intent(act, GalleryDetailActivity.class);
                // Only the flag and the index are passed. The detail screen looks the image up in
                // the static list again, and that index is correct because arrImage was copied
                // from the list in the same order.
                iDetail.putExtra("isFromPlay", isFromPlay);
                iDetail.putExtra("position", nPos);
                startActivity(iDetail);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result carries no extras; the caller gets only the RESULT_OK code.
        Intent result = new Intent();
        // The result is set before super.onBackPressed so the caller receives it, and the back
        // arrow also goes through here.
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
