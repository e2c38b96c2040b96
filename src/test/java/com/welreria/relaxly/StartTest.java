/*
 * Checks that the launcher activity's pager holds the four pages in order and that each page has
 * built its view, and lets other tests fetch a page by its position.
 */
package com.welreria.relaxly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The page that the launcher activity's pager shows at this position. */
    static Fragment page(MainActivity activity, int position) {
        // FragmentPagerAdapter tags each fragment it adds with the pager's id and the item id, and
        // the item id is the position by default.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    @Test
    public void opensOnTheFourPagesInOrder() {
        MainActivity activity = RelaxlyLauncher.start();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        Class<?>[] order = {OneFragment.class, TwoFragment.class, ThreeFragment.class, FourFragment.class};
        for (int position = 0; position < order.length; position++) {
            Fragment page = page(activity, position);
            assertEquals(order[position], page.getClass());
            assertNotNull(page.getView());
        }
    }
}
