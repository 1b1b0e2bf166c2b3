/*
 * Hosts the app's main screen: a pager that cannot be swiped holds four fragments in a fixed
 * order, and the bottom navigation maps each menu item to one page index. It also pins the font
 * scale to the default by overriding getResources. A file picked through LeadFragment's request
 * code is forwarded to ScreeningNumberActivity, and AppInitializer runs after the views are set
 * up.
 */
package com.calnozo.call.zone;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calnozo.call.R;
import com.calnozo.call.zone.activity.ScreeningNumberActivity;
import com.calnozo.call.zone.cursor.LeadFragment;

import java.util.ArrayList;

import startup.AppInitializer;

import test.liruimin.utils.adapter.ViewPageAdapter;
import test.liruimin.utils.view.MyViewPagerNoSliding;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigationView;
    private MyViewPagerNoSliding viewpager;
    private ArrayList<Fragment> fragments;
    private CallStatsFragment homeFragment;
    private LeadFragment leadFragment;
    private ContactsGroupsFragment contactsFragment;
    private MineFragment mineFragment;

    /**
     * The order of this list sets the pager indices 0 to 3 that the bottom navigation listener
     * uses, so reordering it changes which page each tab opens.
     */
    private ArrayList<Fragment> getFragments(){
        homeFragment = new CallStatsFragment();
        leadFragment = new LeadFragment();
        contactsFragment = new ContactsGroupsFragment();
        mineFragment = new MineFragment();
        fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(leadFragment);
        fragments.add(contactsFragment);
        fragments.add(mineFragment);
        return fragments;
    }

    private void initBottomBar() {
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
        // setCurrentItem(index, false) switches pages without animation. Returning true marks the
        // tapped item as selected, while an unknown id returns false and the selection stays
        // unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // get menu item id
                switch (menuItem.getItemId()) {
                    case R.id.one:
                        viewpager.setCurrentItem(0, false);
                        return true;

                    case R.id.two:
                        viewpager.setCurrentItem(1, false);
                        return true;

                    case R.id.three:
                        viewpager.setCurrentItem(2, false);
                        return true;
                    case R.id.four:
                        viewpager.setCurrentItem(3, false);
                        return true;
                }
                return false;
            }
        });
    }

    private void initView() {
        fragments = getFragments();

        viewpager = (MyViewPagerNoSliding) findViewById(R.id.viewpager);
        // Pages are backed by the supporting fragment manager through ViewPageAdapter and start on
        // index 0, the call stats fragment.
        viewpager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(), fragments));

        // set current viewpager pagination show one
        viewpager.setCurrentItem(0);
    }
    /**
     * Whenever the current configuration has a font scale other than 1.0, for example 1.3, it is
     * replaced by a default Configuration, so text in this activity ignores the system font size
     * setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f ){
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 这个if里面针对我们自己的request code来处理：
        if (resultCode == RESULT_OK && requestCode == LeadFragment.REQUEST_PICK_FILE) {
            Uri uri = data.getData();
            Intent i1 = new Intent(MainActivity.this, ScreeningNumberActivity.class);
            i1.setDataAndType(uri,"android.intent.action.OPEN_DOCUMENT");
            startActivity(i1);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Calling getResources applies the font-scale reset again before the superclass handles
        // the new configuration.
        if (newConfig.fontScale != 1.0f){
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initBottomBar();
        // AppInitializer receives the application context rather than this activity, and runs only
        // after the pager and bottom bar are ready.
        AppInitializer.initialize(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears and drops the fragment list built in getFragments when the activity is destroyed.
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }
}
