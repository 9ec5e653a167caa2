/*
 * Exercises the whole path from a tag to a report. A tag intent reaches MainActivity, which reads
 * the network location, asks the weather service that TestSupport points plain http at, caches the
 * answer in a one-row cache and starts SpeakingAndroid with the report. tapTag keeps one
 * MainActivity per test, hands it each later tag through onNewIntent, and returns the started
 * intent, or null when the flow ends in a toast. The tests cover units, cache reuse by distance
 * and age, network and parse failures, a missing location, and day or night wording.
 */
package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import tap.talk.weather.db.LatestWeather;
import tap.talk.weather.db.TapTalkWeatherDao;
import weather.service.provider.WeatherCodeEnum;
import weather.service.provider.WeatherServiceUtil;
import weather.service.provider.WebWeatherDTO;

/** A tag's sponsor code, the network location, the weather, and SpeakingAndroid. */
@RunWith(RobolectricTestRunner.class)
public class TagToWeatherTest {

	/**
	 * JUnit makes a new instance for each test, so this starts null in every test and the first
	 * tapTag builds the activity.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** MainActivity already running; each tag arrives through onNewIntent. */
	private Intent tapTag(double latitude, double longitude) {
		TestSupport.setLocation(latitude, longitude);
		if (controller == null) {
			// Built with no intent, so every tag in the test arrives through onNewIntent while the
			// activity is resumed.
			controller = Robolectric.buildActivity(MainActivity.class).setup();
		}
		controller.newIntent(TestSupport.tagIntent("NOSPONSOR"));
		// Lets the weather request's result reach the main thread before the started activity is
		// read.
		TestSupport.idle();
		// Null when MainActivity started nothing, as in the error tests.
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	private static long cachedRowId() {
		TapTalkWeatherDao dao = new TapTalkWeatherDao(TestSupport.app()).open();
		List<LatestWeather> cache = dao.getAllWeatherCache();
		dao.close();
		// The cache must hold exactly one row after every tap; its id tells whether a fresh fetch
		// replaced the row.
		assertEquals(1, cache.size());
		return cache.get(0).getId();
	}

	@Test
	public void launchingTagOpensSpeakingAndroidWithTheReportForThePlace() {
		TestSupport.setUnits("2");
		TestSupport.setLocation(40.75, -73.99);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.tagIntent("NOSPONSOR")).setup().get();
		TestSupport.idle();

		// The report reaches SpeakingAndroid as extras: the parsed webWeatherDTO, the spoken
		// textToUtter and the five dailyForecasts.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SpeakingAndroid.class.getName(), next.getComponent().getClassName());
		WebWeatherDTO w = next.getParcelableExtra("webWeatherDTO");
		assertEquals("New York, New York, United States of America", w.getNearestWeatherStation());
		String report = next.getStringExtra("textToUtter");
		assertTrue(report, report.contains("partly cloudy. The temperature is 4 degrees. Winds from the northwest at 19 kilometres per hour."));
		assertEquals(5, next.getParcelableArrayListExtra("dailyForecasts").size());
	}

	@Test
	public void tagHandedToRunningActivityReportsEachPlaceInTheChosenUnits() {
		TestSupport.setUnits("3");
		String report = tapTag(51.5, -0.12).getStringExtra("textToUtter");
		// while in front, MainActivity takes the app's tags through the foreground dispatch
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(controller.get()));
		// The foreground dispatch is enabled for this activity, with a filter on the app's tag
		// MIME type.
		assertSame(controller.get(), nfc.getEnabledActivity());
		assertTrue(nfc.getFilters()[0].hasDataType(TestSupport.app().getString(R.string.tag_mime_type)));
		assertTrue(report, report.contains("light rain. The temperature is 48 degrees. Winds from the southwest at 15 miles per hour."));
		assertTrue(report, report.contains("Expect 0.14 inches of precipitation."));

		// The preference is read again on each tap, so the same running activity now reports in
		// the units of the new setting; the second place lies south of the equator and east of
		// Greenwich.
		TestSupport.setUnits("2");
		report = tapTag(-33.9, 151.2).getStringExtra("textToUtter");
		assertTrue(report, report.contains("The temperature is 24 degrees. Winds from the east northeast at 15 kilometres per hour."));
	}

	@Test
	public void cacheIsReusedWithin15MilesAndAnHourOnly() {
		// Fills the cache at 40.75, -73.99.
		tapTag(40.75, -73.99);
		long first = cachedRowId();

		// about 10 miles away, within the hour: the cached weather, no server call
		assertEquals("New York, New York, United States of America",
				((WebWeatherDTO) tapTag(40.89, -73.99).getParcelableExtra("webWeatherDTO")).getNearestWeatherStation());
		// The id is unchanged, so the row was neither cleared nor inserted again, and the cached
		// place is still 40.75.
		assertEquals(first, cachedRowId());

		// about 20 miles from the cached place: fetched again
		tapTag(41.04, -73.99);
		// Distance is measured from the cached place, not from the last tap: 41.04 is 0.29
		// degrees, about 20 miles, from 40.75, though only 0.15 degrees from 40.89.
		long second = cachedRowId();
		assertNotEquals(first, second);

		// the same place an hour later: fetched again
		TapTalkWeatherDao dao = new TapTalkWeatherDao(TestSupport.app()).open();
		LatestWeather cached = dao.getAllWeatherCache().get(0);
		// Moving cacheTime back 3,600,000 ms makes the row at least an hour old, so even the same
		// place is fetched again.
		cached.setCacheTime(cached.getCacheTime() - 60 * 60 * 1000L);
		dao.updateWeatherCache(cached);
		dao.close();
		tapTag(41.04, -73.99);
		assertNotEquals(second, cachedRowId());
	}

	@Test
	public void unreachableServerEndsInTheNetworkErrorToast() throws Exception {
		// Plain http now goes to a free port with nothing listening, so the request fails to
		// connect.
		TestSupport.pointHttpAtAClosedPort();
		// No activity is started; the toast is the only result.
		assertNull(tapTag(40.75, -73.99));
		assertEquals(TestSupport.app().getString(R.string.error_network), TestSupport.latestToast());
	}

	@Test
	public void answerThatCannotBeParsedEndsInTheProviderErrorToast() throws Exception {
		// not a place on the globe: the service answers with its error, not with weather
		assertNull(tapTag(95, -73.99));
		assertEquals(TestSupport.app().getString(R.string.error_provider), TestSupport.latestToast());

		// an empty answer: the same toast, and nothing is cached
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets status 200 with a response length of -1, which HttpServer sends as a
		// reply with no body.
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		// Only the port changes; the proxy host stays as TestSupport.setUp left it, so the app's
		// request reaches this server.
		System.setProperty("http.proxyPort", Integer.toString(empty.getAddress().getPort()));
		try {
			assertNull(tapTag(40.75, -73.99));
		} finally {
			// Stopped in finally, so a failed assertion doesn't leave it running for the next
			// test.
			empty.stop(0);
		}
		assertEquals(TestSupport.app().getString(R.string.error_provider), TestSupport.latestToast());
		TapTalkWeatherDao dao = new TapTalkWeatherDao(TestSupport.app()).open();
		// Neither failed answer left a row: nothing is cached from an answer that could not be
		// parsed.
		assertEquals(0, dao.getAllWeatherCache().size());
		dao.close();
	}

	@Test
	public void noKnownLocationOpensTheReportThatItCannotBeDetermined() {
		// setLocation is not called, so the network provider has no last known location in this
		// test.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.tagIntent("NOSPONSOR")).setup().get();
		TestSupport.idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TestSupport.app().getString(R.string.cannot_determine_location), next.getStringExtra("textToUtter"));
		// Opening SpeakingAndroid with this intent checks only that it starts without throwing
		// when the report is this message.
		Robolectric.buildActivity(SpeakingAndroid.class, next).setup();
	}

	@Test
	public void currentConditionsAreTheNightOnesAfterDarkAndTheDayOnesInDaylight() {
		// The hours since midnight UTC, as a fraction.
		double utcHours = (System.currentTimeMillis() % 86400000L) / 3600000.0;
		// The sun is overhead 15 degrees of longitude east of Greenwich for each hour before noon
		// UTC. At 09:00 UTC, utcHours is 9, noonLongitude is 45 and midnightLongitude is -135; at
		// 18:00 UTC they are -90 and 90.
		double noonLongitude = (12 - utcHours) * 15;
		// Taking the opposite meridian this way keeps the result between -180 and 180.
		double midnightLongitude = noonLongitude > 0 ? noonLongitude - 180 : noonLongitude + 180;

		// On the equator the day lasts about twelve hours all year, so local midnight is dark and
		// local noon is light whatever the date.
		WebWeatherDTO night = tapTag(0, midnightLongitude).getParcelableExtra("webWeatherDTO");
		WeatherCodeEnum code = WeatherServiceUtil.getWeatherCodeEnum(night.getCurrentWeatherCode());
		// The same weather code maps to the night icon and description here, and to the day ones
		// below.
		assertEquals(code.nightIconResId(), night.getCurrentWeatherIconResId());
		assertEquals(TestSupport.app().getString(code.nightDescriptionResId()), night.getCurrentWeatherDescription());

		WebWeatherDTO day = tapTag(0, noonLongitude).getParcelableExtra("webWeatherDTO");
		code = WeatherServiceUtil.getWeatherCodeEnum(day.getCurrentWeatherCode());
		assertEquals(code.dayIconResId(), day.getCurrentWeatherIconResId());
		assertEquals(TestSupport.app().getString(code.dayDescriptionResId()), day.getCurrentWeatherDescription());
	}
}
