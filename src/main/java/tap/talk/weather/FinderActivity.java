package tap.talk.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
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
import tap.talk.weather.db.GeoUtil;
import tap.talk.weather.db.LatestWeather;
import tap.talk.weather.db.SoundByte;
import tap.talk.weather.db.TapTalkWeatherDao;

import weather.service.provider.DailyForecastDTO;
import weather.service.provider.WeatherServiceProvider;
import weather.service.provider.WebWeatherDTO;
import weather.service.provider.WorldWeatherOnlineServiceProvider;

/**
 * FinderActivity gets the weather for an entered latitude/longitude and sponsor code
 *
 */

public class FinderActivity extends Activity {

	Context mContext;
	EditText txtLatitude;
	EditText txtLongitude;
	EditText txtSponsorCode;
	Button btnFind;

	ProgressBar progressBar1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_finder);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBarFinder);

		progressBar1.setVisibility(View.INVISIBLE);
		mContext = this;

		txtLatitude = (EditText)findViewById(R.id.txtFinderLatitude);
		txtLongitude = (EditText)findViewById(R.id.txtFinderLongitude);
		txtSponsorCode = (EditText)findViewById(R.id.txtFinderSponsorCode);

		btnFind = (Button) findViewById(R.id.btnFinder);
		// Listening to button event
		btnFind.setOnClickListener(new View.OnClickListener() {
			// Double.parseDouble throws NumberFormatException on empty or non-numeric input, and
			// the click then does nothing. Each click builds a fresh provider, because GetWeather
			// keeps its results in that provider.
			public void onClick(View arg0) {
				try {
					new GetWeather(txtSponsorCode.getText().toString(), 
							Double.parseDouble(txtLatitude.getText().toString()), 
							Double.parseDouble(txtLongitude.getText().toString()), 
							new WorldWeatherOnlineServiceProvider(mContext, useMetric())).execute();
				} catch (NumberFormatException e) {
				}
			}
		});

		// Shows the up arrow, which onOptionsItemSelected handles under android.R.id.home.
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.weather_finder_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = new Intent(this, MainActivity.class);
			upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				// This activity is NOT part of this app's task, so create a new task
				// when navigating up, with a synthesized back stack
				TaskStackBuilder.from(this)
				// Add MainActivity to the task stack as the parent
				.addNextIntent(upIntent)
				// Navigate up to the closest parent
				.startActivities();
				finish();
			} else {
				// This activity is part of this app's task, so simply navigate up to the logical parent
				NavUtils.navigateUpTo(this, upIntent);
			}
			
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	

	public void customToast(String msg) {
		// Get the LayoutInflater object.
		LayoutInflater inflater = getLayoutInflater();  
		// Inflate the Layout  
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		// Get the TextView
		TextView toastText = (TextView) layout.findViewById(R.id.toast_text);
		// Set the Text to show in TextView
		toastText.setText(msg);
		// Create the Toast and set the View
		Toast toast = new Toast(getApplicationContext());
		// Set the position of Toast  
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		// Show Toast
		toast.show();
	}	
	
	/**
	 * Same unit rule as the widget service. "1" or no stored value gives imperial only for
	 * Locale.US; "2" gives metric; "3" and any other number give false. Non-numeric text throws
	 * NumberFormatException.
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
	
	/**
	 * Fetches and processes weather off the UI thread, then opens SpeakingAndroid with the report.
	 * Its fields are written in doInBackground and read in onPostExecute, which AsyncTask runs on
	 * the UI thread after the background work ends.
	 */
	class GetWeather extends AsyncTask<Void, Integer, Void> {
		double latitude = 0.0;
		double longitude = 0.0;		
		WeatherServiceProvider weatherServiceProvider = null;
		WebWeatherDTO webWeatherDTO = null;		
		SoundByte soundByte = null;
		ArrayList <DailyForecastDTO> dailyForecasts = null;
		String cityState = null;
		String sponsorCode = null;
		String weatherReport = null;
		String jsonWeather = null;
		
		GetWeather(String sponsorCode, double latitude, double longitude, WeatherServiceProvider weatherServiceProvider) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.weatherServiceProvider = weatherServiceProvider;
			this.sponsorCode = sponsorCode;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// publishProgress serves only to reach the UI thread. onProgressUpdate ignores the
			// value and shows the progress bar.
			publishProgress(0);

			// if the location has significantly changed or the cache is stale, get the weather from the server
			// otherwise fetch the weather from local cache

			// Fire off the daylight calculation
			Callable<Boolean> daylightCalculation = new DaylightCalculation(latitude, longitude);
			FutureTask<Boolean> daylightCalculationTask = new FutureTask<Boolean>(daylightCalculation);
			new Thread(daylightCalculationTask).start();

			LatestWeather latestWeather = null;
			TapTalkWeatherDao tapTalkWeatherDao = new TapTalkWeatherDao(mContext);
			tapTalkWeatherDao.open();
			
			// get soundByte
			soundByte = tapTalkWeatherDao.getSoundByte(sponsorCode, latitude, longitude);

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
				// Same refetch rules as the widget service: no cache, more than 15 miles away, or
				// stored over an hour ago. Here the distance comes from GeoUtil in miles.
				distanceInMiles = GeoUtil.findDistance(latestWeather.getLatitude(), 
						latestWeather.getLongitude(), latitude, longitude, GeoUtil.DISTANCE_MEASURE_MILES);
				Date cachedDate = new Date(latestWeather.getCacheTime());
				cacheTime = Calendar.getInstance();
				cacheTime.setTime(cachedDate);
				cacheTime.add(Calendar.MINUTE, 60);
			}					
			if (latestWeather == null || distanceInMiles > 15 || now.compareTo(cacheTime) >= 0) {
				// hit the server to get the JSON weather
				try {
					// If any step in this block throws, jsonWeather becomes "NetworkError". The
					// cache is cleared only after the GET has returned, so a failed request keeps
					// the previous entry.
					RestTemplate restTemplate = new RestTemplate();
					restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
					String weatherServerUrl = weatherServiceProvider.getWeatherServerUrl();

					// this performs the GET request and returns the JSON as simple text 
					jsonWeather = restTemplate.getForObject(weatherServerUrl, String.class, 
							Double.toString(latitude), 
							Double.toString(longitude));

					// at this point, everything is good, so add the latest weather to the cache
					// but first, delete all the cache entries
					tapTalkWeatherDao.clearWeatherCache();
					LatestWeather newLatestWeather = new LatestWeather();
					newLatestWeather.setCacheTime(new Date().getTime());
					newLatestWeather.setLongitude(longitude);
					newLatestWeather.setLatitude(latitude);
					newLatestWeather.setJsonWeather(jsonWeather);
					if (jsonWeather != null)
						tapTalkWeatherDao.insertWeatherCache(newLatestWeather);
				} catch (Exception e) {
					// "NetworkError" is a sentinel checked by string equality, both below and in
					// onPostExecute.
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
					// A timeout, interruption or failure in the calculation leaves isDaylight at
					// its default of true.
					isDaylight = daylightCalculationTask.get(3, TimeUnit.SECONDS).booleanValue();
				} catch (Exception e) {
				}

				// process the weather
				weatherServiceProvider.processWeather(isDaylight, jsonWeather, soundByte);
				webWeatherDTO = weatherServiceProvider.getWebWeatherDTO();
				dailyForecasts = weatherServiceProvider.getDailyForecasts();
			}
			
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar1.setVisibility(View.INVISIBLE);
			// do a simple input check
			if (jsonWeather == null || jsonWeather.equalsIgnoreCase("") || (!jsonWeather.equals("NetworkError")
					&& (webWeatherDTO == null || dailyForecasts == null))) {
				customToast(mContext.getResources().getString(R.string.error_provider));
			} else {
				if (jsonWeather.equals("NetworkError")) {
					customToast(mContext.getResources().getString(R.string.error_network));
				} else {
					// now utter out loud
					if (jsonWeather.equals("PleaseWait"))
						weatherReport = mContext.getResources().getString(R.string.cannot_determine_location);
					else
						// get default weather report
						weatherReport = weatherServiceProvider.getWeatherReport(webWeatherDTO);
					// SpeakingAndroid receives the report, the DTO and the forecast list as
					// extras. The list is sent as a parcelable ArrayList, so DailyForecastDTO must
					// stay Parcelable.
					Intent i = new Intent(mContext, SpeakingAndroid.class);

					i.putExtra("textToUtter", weatherReport);
					i.putExtra("webWeatherDTO", webWeatherDTO);
					i.putParcelableArrayListExtra("dailyForecasts", dailyForecasts);

					startActivity(i);
				}
			}

		}
	}


}
