/*
 * Drives FinderActivity as a user would: a latitude, longitude and sponsor code typed in, a click,
 * a wait for background work, then a check of which activity, if any, was started. One test covers
 * the way in from MainActivity's long press, reports in both unit settings and the way back up.
 * The other covers an empty field and an unreachable server.
 */
package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import weather.service.provider.WebWeatherDTO;

/** A long press on the picture, a place and a sponsor code typed in, and the report. */
@RunWith(RobolectricTestRunner.class)
public class FinderActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Returns the next activity started by the finder, or null when the click started none. idle
	 * lets the queued work finish before looking.
	 */
	private static Intent find(FinderActivity finder, String latitude, String longitude) {
		((EditText) finder.findViewById(R.id.txtFinderLatitude)).setText(latitude);
		((EditText) finder.findViewById(R.id.txtFinderLongitude)).setText(longitude);
		((EditText) finder.findViewById(R.id.txtFinderSponsorCode)).setText("NOSPONSOR");
		finder.findViewById(R.id.btnFinder).performClick();
		TestSupport.idle();
		return shadowOf(finder).getNextStartedActivity();
	}

	@Test
	public void longPressOpensTheFinderWhichReportsTheTypedPlaceAndGoesBackUp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.findViewById(R.id.tap_jpg).performLongClick());
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(FinderActivity.class.getName(), opened.getComponent().getClassName());
		FinderActivity finder = Robolectric.buildActivity(FinderActivity.class, opened).setup().get();

		// Value 3 gives the report in miles and value 2 in kilometres, as the assertions below
		// show.
		TestSupport.setUnits("3");
		Intent report = find(finder, "39.7", "-105.0");
		assertEquals(SpeakingAndroid.class.getName(), report.getComponent().getClassName());
		assertEquals("Denver, Colorado, United States of America",
				((WebWeatherDTO) report.getParcelableExtra("webWeatherDTO")).getNearestWeatherStation());
		String text = report.getStringExtra("textToUtter");
		// Checked with contains because the spoken text holds more than this sentence.
		assertTrue(text, text.contains("light snow. The temperature is 27 degrees. Winds from the south at 5 miles per hour."));

		// a place 600 miles off: the cache is not used, in the other units
		TestSupport.setUnits("2");
		// A fresh finder is built here, which leaves the first one for the up-navigation check.
		text = find(Robolectric.buildActivity(FinderActivity.class).setup().get(), "35.7", "139.7").getStringExtra("textToUtter");
		assertTrue(text, text.contains("The temperature is 7 degrees. Winds from the north at 11 kilometres per hour."));

		finder.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = shadowOf(finder).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
	}

	@Test
	public void anEmptyFieldDoesNothingAndAnUnreachableServerEndsInTheNetworkErrorToast() throws Exception {
		FinderActivity finder = Robolectric.buildActivity(FinderActivity.class).setup().get();
		assertNull(find(finder, "", "-105.0"));
		assertNull(TestSupport.latestToast());

		// Both fields are filled this time, so the null result and the toast come from the failed
		// request.
		TestSupport.pointHttpAtAClosedPort();
		assertNull(find(finder, "39.7", "-105.0"));
		assertEquals(TestSupport.app().getString(R.string.error_network), TestSupport.latestToast());
	}
}
