/*
 * Shared setup for the Robolectric tests. setUp gives the device NFC, points plain http at one
 * weather server object kept for the whole JVM, and makes AsyncTask work run at once on the thread
 * that starts it. The other helpers set the network location, the unit preference and a tag
 * intent, drain the main looper and read the last toast. Tests call setUp first, set the place and
 * units before the tag or widget tap that reads them, and call idle after it.
 */
package tap.talk.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.ServerSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.WeatherServiceStub;

/** What the tests share: the weather stand-in, the place, the units and the tag intent. */
final class TestSupport {

	/**
	 * Static, so the server is built once and reused by every test class in the JVM.
	 */
	private static WeatherServiceStub weatherService;

	private TestSupport() {
	}

	/**
	 * A phone with NFC; the weather stand-in started once, with plain http pointed at it; tasks
	 * run as they are started.
	 */
	static WeatherServiceStub setUp() throws Exception {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		if (weatherService == null) {
			weatherService = new WeatherServiceStub(0);
		}
		// Called every time because tests move http.proxyPort away from it, as
		// pointHttpAtAClosedPort does.
		weatherService.useAsProxy();
		// Background work then runs inside execute, but results are still posted to the main
		// looper, which idle() drains.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return weatherService;
	}

	/** Plain http goes to a port that nothing listens on, so every weather request fails. */
	static void pointHttpAtAClosedPort() throws IOException {
		// The port is free once the socket closes, and nothing listens on it.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void setLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider gets a location; the other providers keep none.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	static void setUnits(String prefUnitOfMeasure) {
		// commit writes synchronously, so the app's next read sees the new value.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("prefUnitOfMeasure", prefUnitOfMeasure).commit();
	}

	static Intent tagIntent(String sponsorCode) {
		// A MIME record of the app's tag type with an empty id; the payload is the sponsor code in
		// the platform's default charset, which is how MainActivity reads it back.
		NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
				app().getString(R.string.tag_mime_type).getBytes(), new byte[0], sponsorCode.getBytes());
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new NdefMessage[] { new NdefMessage(new NdefRecord[] { record }) });
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last toast, whether made with makeText or with the app's toast layout. */
	static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// A toast built on the app's layout carries R.id.toast_text; for other toasts findViewById
		// gives null, and the shadow's makeText text is used instead.
		TextView custom = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_text);
		return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
