/*
 * Shows five help pages in a swipeable pager, each one inflated from a layout resource and titled
 * with the string at the same index. The adapter hands each page its layout id through a "layout"
 * argument. The page fragment inflates whatever layout that argument names.
 */
package tap.talk.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages through the help: about, getting started, the report, settings and terms.
 */
public class HelpActivity extends FragmentActivity {

	/**
	 * PAGES and TITLES are read by the same position, so they must stay the same length and order.
	 * getCount looks only at PAGES.length.
	 */
	static final int[] PAGES = { R.layout.help_about_fragment, R.layout.help_getting_started_fragment,
			R.layout.help_report_fragment, R.layout.help_settings_fragment, R.layout.help_tos_fragment };
	static final int[] TITLES = { R.string.help_tab_0, R.string.help_tab_1, R.string.help_tab_2,
			R.string.help_tab_3, R.string.help_tab_4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ViewPager pager = (ViewPager) findViewById(R.id.help_pager);
		pager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
	}

	private class HelpPagerAdapter extends FragmentPagerAdapter {
		HelpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			HelpPageFragment page = new HelpPageFragment();
			Bundle args = new Bundle();
			// The id goes through the arguments bundle, not a constructor, so the fragment can be
			// rebuilt with the same page after the activity is recreated.
			args.putInt("layout", PAGES[position]);
			page.setArguments(args);
			return page;
		}

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLES[position]);
		}
	}

	/** One help page, inflated from the layout given in its "layout" argument. */
	public static class HelpPageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// false leaves attaching the view to the pager.
			return inflater.inflate(getArguments().getInt("layout"), container, false);
		}
	}
}
