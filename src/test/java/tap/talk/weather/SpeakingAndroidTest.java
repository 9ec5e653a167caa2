/*
 * Drives SpeakingAndroid with a real report. report() runs MainActivity on a tag intent against
 * the weather service that TestSupport sets up, and takes the intent MainActivity starts. The
 * tests then open SpeakingAndroid with that intent. The first test checks speech, the three pager
 * pages and the five-day list, and that destroying the screen shuts speech down. The second edits
 * the report's webWeatherDTO before opening the screen, to show the sponsor line.
 */
package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import weather.service.provider.DailyForecastDTO;
import weather.service.provider.WebWeatherDTO;

/** The weather screen speaks the report and shows now, today and five days. */
@RunWith(RobolectricTestRunner.class)
public class SpeakingAndroidTest {

	/**
	 * Runs before each test, so the NFC feature, the proxy settings and the synchronous AsyncTask
	 * executor hold for every test in the class.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** The intent that a tag opens SpeakingAndroid with, for New York in metric units. */
	private static Intent report() {
		TestSupport.setUnits("2");
		TestSupport.setLocation(40.75, -73.99);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.tagIntent("NOSPONSOR")).setup().get();
		// Draining the main looper lets the weather task's result reach MainActivity, which only
		// then starts the next activity; without it getNextStartedActivity would give null.
		TestSupport.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void speaksTheReportAndShowsNowTodayAndFiveDays() {
		Intent intent = report();
		ActivityController<SpeakingAndroid> controller = Robolectric.buildActivity(SpeakingAndroid.class, intent).setup().visible();
		SpeakingAndroid screen = controller.get();
		TestSupport.idle();

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow never calls onInit on its own, and the screen speaks only once it is told
		// init succeeded, so the test calls it.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(intent.getStringExtra("textToUtter"), shadowOf(tts).getLastSpokenText());

		ViewPager pager = (ViewPager) screen.findViewById(R.id.speakingandroid_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Now", pager.getAdapter().getPageTitle(0));
		// Text is looked up from the decor view, which holds every page the pager has laid out:
		// here the Now page and the Today page next to it.
		View shown = screen.getWindow().getDecorView();
		assertEquals("4", text(shown, R.id.now_temperature));
		assertEquals("°C", text(shown, R.id.now_temperature_degrees));
		assertEquals("northwest", text(shown, R.id.now_wind_direction));
		assertEquals("19", text(shown, R.id.now_wind_speed));
		assertEquals("km/h", text(shown, R.id.now_wind_speed_measure));
		assertEquals("New York, New York, United States of America", text(shown, R.id.now_weather_station));
		assertEquals(View.GONE, screen.findViewById(R.id.now_sponsor_message).getVisibility());
		assertEquals("7", text(shown, R.id.today_temperature_high));
		assertEquals("mm", text(shown, R.id.today_precipitation_measure));

		// Page 2 is the five-day page; after idling, its ListView is laid out and can be found by
		// android.R.id.list.
		pager.setCurrentItem(2);
		TestSupport.idle();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		assertEquals(5, rows.getCount());
		// The expected day comes from the second forecast the intent carries, so it follows the
		// report rather than a fixed string.
		DailyForecastDTO second = (DailyForecastDTO) intent.getParcelableArrayListExtra("dailyForecasts").get(1);
		View row = rows.getView(1, null, list);
		assertEquals("9", text(row, R.id.five_day_temp_high));
		assertEquals("4", text(row, R.id.five_day_temp_low));
		assertEquals("7", text(row, R.id.five_day_precipitation));
		assertEquals(second.getDayOfMonth(), text(row, R.id.five_day_month_day));

		// Destroying the activity must also shut its TextToSpeech down.
		controller.destroy();
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void showsTheSponsorTextWhenTheReportCarriedASoundByte() {
		Intent intent = report();
		WebWeatherDTO w = intent.getParcelableExtra("webWeatherDTO");
		w.setSponsorText("Acme Hardware");
		// Putting it back makes the intent carry the change whether or not getParcelableExtra
		// handed back the stored object.
		intent.putExtra("webWeatherDTO", w);
		SpeakingAndroid screen = Robolectric.buildActivity(SpeakingAndroid.class, intent).setup().visible().get();
		TestSupport.idle();
		TextView sponsor = (TextView) screen.findViewById(R.id.now_sponsor_message);
		assertEquals(View.VISIBLE, sponsor.getVisibility());
		assertEquals("Sponsored by Acme Hardware", sponsor.getText().toString());
	}
}
