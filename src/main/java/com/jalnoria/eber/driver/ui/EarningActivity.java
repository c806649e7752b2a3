/*
 * Shows the driver's earnings in a two-tab pager with a daily tab and a weekly tab, each a
 * fragment created in onCreate. updateDate forwards a date to the daily fragment's loadEarnings
 * and is ignored while that fragment is null.
 */
package com.jalnoria.eber.driver.ui;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.fragment.DailyEarningFragment;
import com.jalnoria.eber.driver.fragment.WeekEarningFragment;
import com.jalnoria.eber.driver.ui.adapter.TabPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.queencar.driver.R;

public class EarningActivity extends AppBaseActivity {
  private TabLayout earningTabs;
  public ViewPager earningPager;
  public DailyEarningFragment dayFragment;
  private WeekEarningFragment weekFragment;
  /**
   * Tabs follow insertion order, so the daily fragment is tab 0 and the weekly one is tab 1, each
   * titled from a string resource.
   */
  private void setupPager(ViewPager viewPager) {
    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
    adapter.addFragment(dayFragment, getString(R.string.text_day));
    adapter.addFragment(weekFragment, getString(R.string.text_week));
    viewPager.setAdapter(adapter);
  }

  public void updateDate(String date) {
    if (dayFragment != null) {
      dayFragment.loadEarnings(date);
    }
  }
  @Override
  public void onNavigationClick() {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // Plays a slide animation after the default back handling; the toolbar navigation goes through
    // the same path.
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  @Override
  public void onClick(View v) {

  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_earning);
    setupFullScreenToolbar();
    setToolbarTitle(getResources().getString(R.string.text_earning));
    // Fragments must exist before setupPager adds them, and the pager needs its adapter before
    // setupWithViewPager reads the tab titles from it.
    dayFragment = new DailyEarningFragment();
    weekFragment = new WeekEarningFragment();
    earningPager = findViewById(R.id.earningPager);
    setupPager(earningPager);
    earningTabs = findViewById(R.id.earningTabs);
    earningTabs.setupWithViewPager(earningPager);
  }

}
