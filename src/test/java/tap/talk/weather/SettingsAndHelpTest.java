/*
 * Opens the settings and help screens through MainActivity's menu. The settings test changes the
 * unit preference on the real preference screen and reads the report MainActivity then produces
 * for a fixed place. The locale test checks the automatic setting. The help test pages through
 * every help page and finds each page's first text in the fragment shown.
 */
package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings and help screens that MainActivity's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Fails unless the menu click was handled, then returns the intent it started.
	 */
	private Intent choose(int menuItem) {
		assertTrue(shadowOf(main).clickMenuItem(menuItem));
		return shadowOf(main).getNextStartedActivity();
	}

	private String nextReport() {
		TestSupport.setLocation(40.75, -73.99);
		// A new MainActivity is given a tag intent, as if a tag with the code had been read. The
		// report intent is then taken from the application's started activities.
		Robolectric.buildActivity(MainActivity.class).setup().get().onNewIntent(TestSupport.tagIntent("NOSPONSOR"));
		TestSupport.idle();
		return shadowOf(TestSupport.app()).getNextStartedActivity().getStringExtra("textToUtter");
	}

	@Test
	public void unitChosenOnTheSettingsScreenChangesTheNextReport() {
		Intent intent = choose(R.id.menu_user_settings);
		assertEquals(UserSettingActivity.class.getName(), intent.getComponent().getClassName());
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
		@SuppressWarnings("deprecation")
		ListPreference units = (ListPreference) settings.findPreference("prefUnitOfMeasure");
		// Value 1 is the automatic choice that automaticUnitsFollowTheLocale covers.
		assertEquals("1", units.getValue());
		assertEquals(3, units.getEntries().length);

		units.setValue("2");
		String report = nextReport();
		assertTrue(report, report.contains("The temperature is 4 degrees. Winds from the northwest at 19 kilometres per hour."));

		units.setValue("3");
		report = nextReport();
		assertTrue(report, report.contains("The temperature is 39 degrees. Winds from the northwest at 12 miles per hour."));
	}

	@Test
	public void automaticUnitsFollowTheLocale() {
		Locale locale = Locale.getDefault();
		try {
			TestSupport.setUnits("1");
			Locale.setDefault(Locale.US);
			assertFalse(main.useMetric());
			Locale.setDefault(Locale.UK);
			assertTrue(main.useMetric());
		} finally {
			// Restored in finally because the default locale is shared by the whole JVM and would
			// leak into later tests.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void helpOpensFromTheMenuAndPagesThroughAllFivePages() {
		Intent intent = choose(R.id.menu_help);
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().visible().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
		int[] firstTexts = { R.string.help_about_text_1, R.string.help_getting_started_text_1,
				R.string.help_report_text_1, R.string.help_uom_text_1, R.string.help_tos_text_1 };
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i);
			TestSupport.idle();
			// Assumes the five tab title ids are consecutive, so help_tab_0 + i is the title of
			// page i.
			assertEquals(help.getString(R.string.help_tab_0 + i), pager.getAdapter().getPageTitle(i));
			ArrayList<View> shown = new ArrayList<View>();
			// FragmentPagerAdapter tags each page fragment with the pager id and position, which
			// is how the shown page's fragment is found.
			help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.help_pager + ":" + i)
					.getView().findViewsWithText(shown, help.getString(firstTexts[i]), View.FIND_VIEWS_WITH_TEXT);
			assertEquals(1, shown.size());
		}
	}
}
