/*
 * Builds the home screen straight from an intent carrying the "username" extra, skipping login. It
 * checks the static email, the three tabs and the first tab's title.
 */
package com.evneno.project.helpme;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest extends AppTestBase {
    @Test
    public void opensWithThreeTabsAndTheUsersEmail() {
        Intent intent = new Intent().putExtra("username", "ann@college.edu");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();

        assertEquals("ann@college.edu", HomePageActivity.email);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Post", tabs.getTabAt(0).getText().toString());
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        // After moving to the last page, all three page fragments have been created and sit in the
        // fragment manager.
        assertEquals(3, home.getSupportFragmentManager().getFragments().size());
    }
}
