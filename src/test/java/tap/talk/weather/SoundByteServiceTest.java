/*
 * Runs the sound byte service the way the app starts it. Its schedule is checked against the stub
 * server's request count and the LAST_RUN time in its preferences: a first run installs the
 * database, a second run within seven days asks nothing, and a later run asks again. A second test
 * checks that the installed sound bytes open the spoken report, picked by sponsor code first and
 * by place otherwise.
 */
package tap.talk.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SoundByteServerStub;
import tap.talk.weather.db.TapTalkWeatherDao;
import weather.service.provider.WebWeatherDTO;

/** The sound bytes come from their server and lead the report. */
@RunWith(RobolectricTestRunner.class)
public class SoundByteServiceTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Static, so every test in the class shares one server. It is created once and set as the
	 * proxy again after each TestSupport.setUp.
	 */
	private static SoundByteServerStub server;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		if (server == null) {
			server = new SoundByteServerStub(0);
		}
		server.useAsProxy();
	}

	/**
	 * Starts the app, which starts SoundByteService, and runs that service.
	 */
	private static void startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent started = shadowOf(TestSupport.app()).getNextStartedService();
		assertEquals(SoundByteService.class.getName(), started.getComponent().getClassName());
		// The intent service runs on the test thread, so the database and LAST_RUN are written
		// before startApp returns.
		Robolectric.buildIntentService(SoundByteService.class, started).create().handleIntent();
	}

	private static SharedPreferences servicePrefs() {
		return TestSupport.app().getSharedPreferences("SoundByteServicePrefs", 0);
	}

	@Test
	public void installsTheDatabaseAndAsksAgainOnlyAfterSevenDays() throws Exception {
		// Counts are compared before and after each start, since the shared server keeps counting
		// across tests.
		int requests = server.getRequests();
		startApp();
		File db = TestSupport.app().getDatabasePath(TapTalkWeatherDao.DATABASE_NAME);
		assertTrue(server.getRequests() > requests);
		long lastRun = servicePrefs().getLong("LAST_RUN", -1);
		assertTrue(lastRun > System.currentTimeMillis() - DAY);
		TapTalkWeatherDao dao = new TapTalkWeatherDao(TestSupport.app()).open();
		assertEquals("Acme Hardware", dao.getSponsoredSoundByte("ACME", "en").getSponsorText());
		dao.close();
		// Kept to show that a later run with nothing newer leaves the file unchanged byte for
		// byte.
		byte[] installed = Files.readAllBytes(db.toPath());

		requests = server.getRequests();
		startApp();
		assertEquals(requests, server.getRequests());
		assertEquals(lastRun, servicePrefs().getLong("LAST_RUN", -1));

		// eight days on, the server has nothing newer: asked again, and the database stays
		servicePrefs().edit().putLong("LAST_RUN", lastRun - 8 * DAY).commit();
		startApp();
		assertTrue(server.getRequests() > requests);
		// Compared with the original run, not the back-dated value, so this shows LAST_RUN was
		// moved forward again.
		assertTrue(servicePrefs().getLong("LAST_RUN", -1) >= lastRun);
		assertArrayEquals(installed, Files.readAllBytes(db.toPath()));
	}

	@Test
	public void soundBytesLeadTheSpokenReport() {
		startApp();
		TestSupport.setLocation(40.75, -73.99);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// a sponsored code picks its sponsor's sound byte for the locale
		main.onNewIntent(TestSupport.tagIntent("ACME"));
		TestSupport.idle();
		Intent report = shadowOf(main).getNextStartedActivity();
		// The sound byte text comes first, and " ... " separates it from the weather report.
		assertTrue(report.getStringExtra("textToUtter").startsWith("Acme Hardware keeps you dry, rain or shine. ... Currently"));
		assertEquals("Acme Hardware", ((WebWeatherDTO) report.getParcelableExtra("webWeatherDTO")).getSponsorText());

		// no sponsor match: the geo sound byte whose own radius holds the place
		TestSupport.setLocation(39.75, -105.0);
		main.onNewIntent(TestSupport.tagIntent("NOBODY"));
		TestSupport.idle();
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("textToUtter")
				.startsWith("The Mile High City says hello. ... Currently"));
	}
}
