package com.welreria.relaxly;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Launcher activity: shows the four sound pages as swipeable pages, in order One to Four.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The adapter hands out these four instances, so position 0 to 3 is always One to Four.
        // getCount bounds the positions getItem is asked for.
        final Fragment[] pages = {new OneFragment(), new TwoFragment(), new ThreeFragment(), new FourFragment()};
        ViewPager pager = findViewById(R.id.pager);
        // Each page makes its players in onCreateView, so all four keep their views: a page left
        // while playing stays in reach of its button.
        pager.setOffscreenPageLimit(pages.length - 1);
        // FragmentPagerAdapter keeps its pages in the fragment manager under a tag made from the
        // pager id and position, which is how the tests find them.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }
}
