package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SoundByteServerStub;
import tap.talk.weather.db.TapTalkWeatherDao;

@RunWith(RobolectricTestRunner.class)
public class SoundByteServiceTest {

	private static SoundByteServerStub server;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		if (server == null) {
			server = new SoundByteServerStub(0);
		}
		server.useAsProxy();
	}

	private static void runService() {
		Robolectric.buildIntentService(SoundByteService.class, new Intent()).create().handleIntent();
	}

	@Test
	public void downloadsTheDatabaseAtMostEverySevenDays() {
		File db = TestSupport.app().getDatabasePath(TapTalkWeatherDao.DATABASE_NAME);
		System.out.println(db + " files " + TestSupport.app().getFilesDir());
		int requests = server.getRequests();
		runService();
		System.out.println("requests " + (server.getRequests() - requests) + " exists " + db.exists());
	}
}
