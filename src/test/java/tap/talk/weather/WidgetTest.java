/*
 * Follows a widget tap through the app. The widget's view starts AppWidgetSpeakingService with the
 * widget ids, and the test runs that service by hand. The service fetches the weather for the
 * network location and either starts SpeakingService with the report or shows a toast.
 * SpeakingService speaks the text and stops itself. The last test runs the intent service twice,
 * destroys it, and checks that no location listener remains and that its worker thread ends.
 */
package tap.talk.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A tap on the home-screen widget speaks the weather for the network location. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// Every test starts with a network location, so the no-location test has to clear it.
		TestSupport.setLocation(40.75, -73.99);
	}

	/** Lays the widget out, taps it and runs the service that the tap starts. */
	private static Intent tapWidget() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(TestSupport.app());
		// Creating the widget runs WeatherWidgetProvider, whose views carry the click that starts
		// the service.
		int id = shadowOf(widgets).createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
		shadowOf(widgets).getViewFor(id).performClick();

		Intent started = shadowOf(TestSupport.app()).getNextStartedService();
		assertEquals(AppWidgetSpeakingService.class.getName(), started.getComponent().getClassName());
		assertArrayEquals(new int[] { id }, started.getIntArrayExtra("tap.talk.weather.appWidgetIds"));
		// The service's work runs here, on the test thread, through handleIntent.
		Robolectric.buildIntentService(AppWidgetSpeakingService.class, started).create().handleIntent();
		// Null when the service started nothing, as after a network error.
		return shadowOf(TestSupport.app()).getNextStartedService();
	}

	@Test
	public void tappingTheWidgetEndsInSpeakingServiceSpeakingTheReport() {
		TestSupport.setUnits("3");
		Intent speak = tapWidget();
		assertEquals(SpeakingService.class.getName(), speak.getComponent().getClassName());
		String report = speak.getStringExtra("textToUtter");
		assertTrue(report, report.contains("The temperature is 39 degrees. Winds from the northwest at 12 miles per hour."));

		// startCommand with flags 0 and start id 1.
		ServiceController<SpeakingService> service = Robolectric.buildService(SpeakingService.class, speak).create().startCommand(0, 1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow doesn't call onInit itself; the service speaks only once it is told the
		// engine is ready.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Idling lets the work the service posts after init run.
		TestSupport.idle();
		assertEquals(report, shadowOf(tts).getLastSpokenText());
		// The service stops itself after speaking; destroying it must then shut the engine down.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void noReachableServerShowsTheServicesErrorToastAndSpeaksNothing() throws Exception {
		TestSupport.pointHttpAtAClosedPort();
		assertNull(tapWidget());
		assertEquals(TestSupport.app().getString(R.string.error_network), TestSupport.latestToast());
	}

	@Test
	public void noKnownLocationSpeaksThatItCannotBeDetermined() {
		LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		// Overrides the location setUp gave, leaving no last known network location.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		assertEquals(TestSupport.app().getString(R.string.cannot_determine_location), tapWidget().getStringExtra("textToUtter"));
	}

	@Test
	public void serviceDestroyedAfterTwoTapsLeavesNoLocationListenerAndEndsItsWorker() throws Exception {
		IntentServiceController<AppWidgetSpeakingService> service = Robolectric.buildIntentService(AppWidgetSpeakingService.class,
				new Intent(TestSupport.app(), AppWidgetSpeakingService.class)).create();
		// Two intents in a row; destroy must leave none of the listeners that either of them may
		// have registered.
		service.handleIntent().handleIntent();
		// IntentService keeps its worker looper in this private platform field; reading it by
		// reflection gives the worker thread.
		Field field = android.app.IntentService.class.getDeclaredField("mServiceLooper");
		field.setAccessible(true);
		Thread worker = ((Looper) field.get(service.get())).getThread();
		service.destroy();

		LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// Destroy quits the worker's looper; waiting up to 5 seconds lets the thread finish before
		// the check.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}
}
