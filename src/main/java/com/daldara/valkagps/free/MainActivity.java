/*
 * Hosts a tab bar and a swipe pager that show the same pages: the pager builds each page from the
 * fragment class at its index, each title in titulos becomes a tab, and two listeners keep tab and
 * page in step in both directions. Subclasses choose other pages through the protected
 * constructor, and the menu opens the settings and about screens.
 */
package com.daldara.valkagps.free;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * GPS MONITORING: four swipeable tabs, one per fragment, with the settings and about menu.
 * MainActivityControl and MainActivityValka are the same screen with their own fragments and
 * titles.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	private final Class<?>[] fragmentos;
	private final int[] titulos;
	private ViewPager mViewPager;

	/**
	 * The system creates the activity through this no-argument constructor, so it fixes the
	 * MONITORING pages and titles.
	 */
	public MainActivity() {
		this(new Class<?>[] { Fragment1.class, Fragment2.class, Fragment3.class, Fragment4.class },
				new int[] { R.string.title_section1, R.string.title_section2, R.string.title_section3,
						R.string.title_section4 });
	}

	/**
	 * Both arrays need the same length and order: the pager counts fragmentos but titles each page
	 * from titulos at the same index.
	 */
	protected MainActivity(Class<?>[] fragmentos, int[] titulos) {
		this.fragmentos = fragmentos;
		this.titulos = titulos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Instantiated by class name, so each fragment class needs a public no-argument
				// constructor; the pager adapter reuses a page it has already made, so this runs
				// when a position is first needed.
				return Fragment.instantiate(MainActivity.this, fragmentos[position].getName());
			}

			@Override
			public int getCount() {
				return fragmentos.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titulos[position]);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping moves the selected tab; onTabSelected does the reverse.
				actionBar.setSelectedNavigationItem(position);
			}
		});
		for (int titulo : titulos) {
			actionBar.addTab(actionBar.newTab().setText(titulo).setTabListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			startActivity(new Intent(this, ConfigurarDispositivo.class));
			return true;
		case R.id.action_acercade:
			startActivity(new Intent(this, InformacionSistema.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}
