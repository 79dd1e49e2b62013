/*
 * Each newInstance call builds one page and stores the video path and a trim flag in the arguments
 * Bundle. The framework keeps these arguments when it recreates the fragment, which plain
 * constructor fields would lose, so onCreateView and the click handler read both values back from
 * the arguments.
 */
package com.solrofen.mymoment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solrofen.MyMovementAndroid.R;

/**
 * A page of DetailActivity: its button opens VideoPlayActivity, or VideoTrimActivity on the TRIM
 * page, for the same video.
 */
public class DetailFragment extends Fragment {

    public static DetailFragment newInstance(String strPath, boolean isTrim) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putString("videoPath", strPath);
        args.putBoolean("isTrim", isTrim);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_page, container, false);
        // Read once when the view is built; it is final so the click handler can use it.
        final boolean isTrim = getArguments().getBoolean("isTrim");
        Button btnOpen = (Button) view.findViewById(R.id.btn_DetailPage_Open);
        btnOpen.setText(isTrim ? "TRIM VIDEO" : "PLAY VIDEO");
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag alone picks the target screen.
                Intent intent = new Intent(getActivity(), isTrim ? VideoTrimActivity.class : VideoPlayActivity.class);
                // The path is read again from the arguments at tap time, under the same videoPath
                // key that MainActivity passes to DetailActivity.
                intent.putExtra("videoPath", getArguments().getString("videoPath"));
                startActivity(intent);
            }
        });
        return view;
    }
}
