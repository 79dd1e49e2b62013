/*
 * Shows one video, whose path arrives in the "videoPath" extra, on two swipeable tabs titled VIDEO
 * and TRIM. Each tab is a DetailFragment built for the same path, with flag false for the first
 * and true for the second. onCreate reads the path, shows its file name as the title, puts both
 * fragments into arrFragment and hands them to the inner PagerAdapter, which serves them by index
 * and supplies the custom tab views. Dragging between pages posts a pause value through the
 * application-wide observer.
 */
package com.solrofen.mymoment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrofen.MyMovementAndroid.R;
import com.solrofen.mymoment.common.ObserverID;
import com.solrofen.mymoment.fragment.DetailFragment;

import java.util.ArrayList;

public class DetailActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    TextView txtTitle;
    ImageView imgBack;
    String strPath;
    AppCompatActivity act;
    /**
     * Holds the pages the adapter serves, and its order fixes the tab order: index 0 is VIDEO and
     * index 1 is TRIM.
     */
    ArrayList<Fragment> arrFragment = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The extra must be present, because a null path would fail at the substring call below.
        strPath = getIntent().getStringExtra("videoPath");
        act = this;

        imgBack = (ImageView) findViewById(R.id.img_Detail_Back);
        txtTitle = (TextView) findViewById(R.id.txt_Detail_Title);
        tabLayout = (TabLayout) findViewById(R.id.tab_Detail);
        viewPager = (ViewPager) findViewById(R.id.ViewPager_Detail);


        txtTitle.setTypeface(MMApplication.fontRegular);
        // The title is the text after the last '/', so "/sdcard/DCIM/a.mp4" gives "a.mp4". With no
        // slash, lastIndexOf returns -1 and the whole path is shown.
        txtTitle.setText(strPath.substring(strPath.lastIndexOf("/") + 1, strPath.length()));

        tabLayout.setupWithViewPager(viewPager);
        arrFragment.add(DetailFragment.newInstance(strPath, false));
        arrFragment.add(DetailFragment.newInstance(strPath, true));
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either of them.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires on every scroll callback, many times during one swipe, so playback is
                // told to pause whenever the user drags between tabs.
                MMApplication.getInstance().getObserver().setValue(ObserverID.nvideoPause);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // This has to run after setAdapter, because the tabs are created from the adapter; it
        // replaces each default tab label with the styled view from getTabView.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    /**
     * getItem returns the fragments already built in arrFragment instead of creating new ones for
     * each position.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return arrFragment.get(position);
        }

        @Override
        public int getCount() {
            return arrFragment.size();
        }

        View getTabView(int nPos) {
            View view = LayoutInflater.from(act).inflate(R.layout.row_tab_text, null);
            TextView lbl = (TextView) view.findViewById(R.id.txt_Tab_Text);
            lbl.setTypeface(MMApplication.fontMedium);
            lbl.setText(getPageTitle(nPos));
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 and 1 have titles, and any other position gets an empty string.
            if (position == 0) {
                return "VIDEO";
            } else if (position == 1) {
                return "TRIM";
            } else {
                return "";
            }
        }
    }
}
