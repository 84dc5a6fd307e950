/*
 * Hosts the home screen: three fragments in a ViewPager, with a TabLayout whose tabs follow the
 * pager and take their titles from a string array. The logged-in e-mail arrives in the "username"
 * extra.
 */
package com.evneno.project.helpme;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class HomePageActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares it. Each onCreate overwrites it with the launching intent's
     * "username" extra, which is null if the extra is absent.
     */
    public static String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        email = getIntent().getStringExtra("username");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new Tab1Post();
                    case 1:
                        return new Tab2Help();
                    default:
                        return new Tab3HelpList();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Indexes the array by page position, so R.array.tab_titles needs at least three
                // entries or this throws.
                return getResources().getStringArray(R.array.tab_titles)[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
