package tap.talk.weather;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import tap.talk.weather.daylight.DaylightCalculation;
import tap.talk.weather.db.LatestWeather;
import tap.talk.weather.db.SoundByte;
import tap.talk.weather.db.TapTalkWeatherDao;

import weather.service.provider.WeatherServiceProvider;
import weather.service.provider.WebWeatherDTO;
import weather.service.provider.WorldWeatherOnlineServiceProvider;

/**
 * Fetches weather for the device's network location and passes the spoken report to
 * SpeakingService. As an IntentService, onHandleIntent runs on a worker thread, so the blocking
 * database and HTTP calls below do not stall the UI.
 */
public class AppWidgetSpeakingService extends IntentService {

	private WeatherServiceProvider weatherServiceProvider = null;
	private String jsonWeather = null;
	private SoundByte soundByte = null;
	private WebWeatherDTO webWeatherDTO = null;
	private String textToUtter = "";
	private LocationManager locationManager;
	private LocationListener weatherLocationListener;
	private static final String WIDGET_IDS = "tap.talk.weather.appWidgetIds";
	
	public AppWidgetSpeakingService() {
		super("AppWidgetSpeakingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {	
			// get the new widget identifiers from the intent
		    intent.getIntArrayExtra(WIDGET_IDS);
		    
		    // get the AppWidget Manager
		    AppWidgetManager.getInstance(this);
			
			// Acquire a reference to the system Location Manager
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	
			// Define a listener for location updates
			if (weatherLocationListener == null)
				weatherLocationListener = new WeatherLocationListener();
	
			// Register the listener with the Location Manager to receive location updates
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, weatherLocationListener);

			// get the last known location from the network provider
			Location currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	
			// With no last known fix there is nothing to query, so jsonWeather is set to
			// "PleaseWait" instead.
			if (currentLocation != null) {
				// get the weather data
				weatherServiceProvider = new WorldWeatherOnlineServiceProvider(this, this.useMetric());
				
				// Fire off the daylight calculation
				Callable<Boolean> daylightCalculation = new DaylightCalculation(currentLocation.getLatitude(), currentLocation.getLongitude());
				// The daylight calculation runs on its own thread while the database and network
				// work goes ahead. Its result is collected later with a 3-second limit.
				FutureTask<Boolean> daylightCalculationTask = new FutureTask<Boolean>(daylightCalculation);
				new Thread(daylightCalculationTask).start();
				
				LatestWeather latestWeather = null;
				TapTalkWeatherDao tapTalkWeatherDao = new TapTalkWeatherDao(this);
				tapTalkWeatherDao.open();
				
				// get soundByte
				soundByte = tapTalkWeatherDao.getSoundByte(null, currentLocation.getLatitude(), currentLocation.getLongitude());

				// The cache holds at most one row, because every successful fetch clears it before
				// inserting. The first entry is therefore the latest.
				List<LatestWeather> cachedWeather = tapTalkWeatherDao.getAllWeatherCache();
				if (cachedWeather.size() > 0)
					latestWeather = cachedWeather.get(0);
				
				double distanceInMiles = 0.0;
				Date rightNow = new Date();
				Calendar now = Calendar.getInstance();
				now.setTime(rightNow);
				Calendar cacheTime = Calendar.getInstance();
				cacheTime.setTime(rightNow);		
				if (latestWeather != null) {			
					if (currentLocation != null) {
						Location cachedLocation = new Location(currentLocation.getProvider());
						cachedLocation.setLatitude(latestWeather.getLatitude());
						cachedLocation.setLongitude(latestWeather.getLongitude());
						// distanceTo returns metres, and 1609.344 metres make a mile. For example,
						// 24,140 m gives about 15.0 miles.
						distanceInMiles = currentLocation.distanceTo(cachedLocation) / 1609.344;
					}
					Date cachedDate = new Date(latestWeather.getCacheTime());
					cacheTime = Calendar.getInstance();
					cacheTime.setTime(cachedDate);
					// Cached data expires an hour after it was stored. Stored at 10:00, it is
					// reused until 10:59:59 and refetched from 11:00.
					cacheTime.add(Calendar.MINUTE, 60);
				}					
				// Refetch when there is no cache, when the device is more than 15 miles from the
				// cached point, or when the cache has expired.
				if (latestWeather == null || distanceInMiles > 15 || now.compareTo(cacheTime) >= 0) {
					// hit the server to get the JSON weather
					try {
						// If any step in this block throws, jsonWeather becomes the "NetworkError"
						// sentinel. The cache is cleared only after the GET has returned, so a
						// failed request leaves the previous entry in place.
						RestTemplate restTemplate = new RestTemplate();
						restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
						String weatherServerUrl = weatherServiceProvider.getWeatherServerUrl();
	
						// this performs the GET request and returns the JSON as simple text 
						jsonWeather = restTemplate.getForObject(weatherServerUrl, String.class, 
								Double.toString(currentLocation.getLatitude()), 
								Double.toString(currentLocation.getLongitude()));
	
						// at this point, everything is good, so add the latest weather to the cache
						// but first, delete all the cache entries
						tapTalkWeatherDao.clearWeatherCache();
						LatestWeather newLatestWeather = new LatestWeather();
						newLatestWeather.setCacheTime(new Date().getTime());
						newLatestWeather.setLongitude(currentLocation.getLongitude());
						newLatestWeather.setLatitude(currentLocation.getLatitude());
						newLatestWeather.setJsonWeather(jsonWeather);
						if (jsonWeather != null)
							tapTalkWeatherDao.insertWeatherCache(newLatestWeather);
					} catch (Exception e) {
						// "NetworkError" is a sentinel compared by string equality below. It skips
						// weather processing and selects the network error toast.
						jsonWeather = "NetworkError";
					}
				} else {
					// just take the weather from the cache
					jsonWeather = latestWeather.getJsonWeather();
				}	
				tapTalkWeatherDao.close();
	
				// process the JSON weather unless we have a network error
				if (jsonWeather != null && ! jsonWeather.equals("NetworkError")) {
					// check to see if the daylight calculation has completed
					// do wait at most 3 seconds
					boolean isDaylight = true; // assume daylight
					try {
						// A timeout, interruption or failure in the calculation leaves isDaylight
						// at its default of true.
						isDaylight = daylightCalculationTask.get(3, TimeUnit.SECONDS).booleanValue();
					} catch (Exception e) {
					}
	
					// process the weather
					weatherServiceProvider.processWeather(isDaylight, jsonWeather, soundByte);
					
					// get the resulting DTO
					webWeatherDTO = weatherServiceProvider.getWebWeatherDTO();
				}
			} else {
				jsonWeather = "PleaseWait";
			}
	
			// do a simple input check
			if (jsonWeather == null || jsonWeather.equalsIgnoreCase("") || (webWeatherDTO == null
					&& !jsonWeather.equals("NetworkError") && !jsonWeather.equals("PleaseWait"))) {
				Toast.makeText(this, this.getResources().getString(R.string.error_provider), Toast.LENGTH_LONG).show();
			} else {
				if (jsonWeather.equals("NetworkError")) {
					Toast.makeText(this, this.getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
				} else {
					// now utter out loud
					if (jsonWeather.equals("PleaseWait"))
						textToUtter = this.getResources().getString(R.string.cannot_determine_location);
					else
						// get default weather report
						textToUtter = weatherServiceProvider.getWeatherReport(webWeatherDTO);
					// SpeakingService speaks the report, which it receives in the "textToUtter"
					// extra.
					Intent iSpeak = new Intent(getApplicationContext(), SpeakingService.class);
					iSpeak.putExtra("textToUtter", textToUtter);
					startService(iSpeak);
				}
			}
		   	}
	}
	
	@Override
	public void onDestroy() {
		locationManager.removeUpdates(weatherLocationListener);
		super.onDestroy();
	}
	
	/**
	 * Its callbacks are empty. It exists so that requestLocationUpdates has a listener to register
	 * and onDestroy has one to remove.
	 */
	private class WeatherLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
		}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}

	/**
	 * Reads the unit preference, which is stored as a string. "1" (the default) picks imperial
	 * only for exactly Locale.US and metric otherwise; "2" means metric; "3" means English units.
	 * Any other number yields false. Non-numeric text makes parseInt throw NumberFormatException.
	 */
	public boolean useMetric() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int prefUom = Integer.parseInt(prefs.getString("prefUnitOfMeasure", "1"));
		boolean useMetric = false;
		switch(prefUom) {
		case 1: // automatic, decided by locale
			if (Locale.getDefault().equals(Locale.US)) {
				useMetric = false;
			} else {
				useMetric = true;
			}
			break;
		case 2: // metric
			useMetric = true;
			break;
		case 3: // English units
			useMetric = false;
			break;
		}
		return useMetric;
	}

}
