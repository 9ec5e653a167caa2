/*
 * Weather lookups start when an NFC tag of the app's MIME type is scanned, and the first record's
 * payload becomes a sponsor code. GetWeather takes the last known network location and starts a
 * daylight calculation on its own thread. It then looks up a sound byte and either reuses cached
 * weather JSON or fetches fresh JSON and replaces the cache. The provider parses that JSON, and
 * onPostExecute shows an error toast or opens SpeakingAndroid with the report, the weather DTO and
 * the forecasts. The fromSpeakingActivity and orientationChange flags, shared by onResume, the
 * state callbacks and GetWeather, stop the launching tag intent from being handled again on later
 * resumes.
 */
package tap.talk.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import tap.talk.weather.db.LatestWeather;
import tap.talk.weather.db.SoundByte;
import tap.talk.weather.db.TapTalkWeatherDao;

import weather.service.provider.DailyForecastDTO;
import weather.service.provider.WeatherServiceProvider;
import weather.service.provider.WebWeatherDTO;
import weather.service.provider.WorldWeatherOnlineServiceProvider;

public class MainActivity extends Activity {

    /**
     * These views are hidden on every resume and shown by GetWeather's onProgressUpdate while a
     * lookup runs.
     */
    ProgressBar progressBar1;
    TextView txtRetrieving;
    View separatorLine;
    ImageView imageMain;

    private LocationManager locationManager;
    /**
     * Its callbacks are empty; registering it in onResume only keeps the network provider active,
     * and GetWeather reads getLastKnownLocation rather than these callbacks.
     */
    private LocationListener weatherLocationListener;

    NfcAdapter mNfcAdapter;

    Context mContext;

    /**
     * Set just before SpeakingAndroid starts, so the resume that follows returning from it skips
     * the tag lookup; every onResume clears it at the end.
     */
    private boolean fromSpeakingActivity = false;
    /**
     * Set when state is saved and read back after recreation, so a recreated activity whose
     * getIntent() is still the tag intent does not fetch again.
     */
    private boolean orientationChange = false;

    /**
     * Aims at this activity with SINGLE_TOP, so tags dispatched while it is in front arrive
     * through onNewIntent instead of creating a new instance.
     */
    PendingIntent mNfcPendingIntent;
    IntentFilter[] mNdefExchangeFilters;
    IntentFilter[] mWriteTagFilters;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume and onPause use this adapter without a null check, so they rely on the device
        // having NFC.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        setContentView(R.layout.mainlayout);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        weatherLocationListener = new WeatherLocationListener();

        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        txtRetrieving = (TextView) findViewById(R.id.txtRetrieving);
        separatorLine = findViewById(R.id.separatorLine);


        mContext = this;

        mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Setup an intent filter for NDEF tags of the app's MIME type
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // If the MIME string is rejected, the exception is ignored and the filter is kept without
        // that data type.
        try {
            ndef.addDataType(getResources().getString(R.string.tag_mime_type));
        } catch (IntentFilter.MalformedMimeTypeException e) {                             }
        mNdefExchangeFilters = new IntentFilter[] { ndef };

        startService(new Intent(this, SoundByteService.class));

        ActionBar actionbar = getActionBar();
        actionbar.setHomeButtonEnabled(false);
        actionbar.show();

        imageMain = (ImageView) findViewById(R.id.tap_jpg);
        // Returning true consumes the long press, so no ordinary click is delivered afterwards.
        imageMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent fi = new Intent(mContext, FinderActivity.class);
                startActivity(fi);
                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainlayout_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each known item opens one activity; any other id falls through and is still reported as
        // handled.
        switch (item.getItemId()) {
            case R.id.menu_create_tag:
                Intent ic = new Intent(mContext, TagWriterActivity.class);
                startActivity(ic);
                break;
            case R.id.menu_user_settings:
                Intent is = new Intent(mContext, UserSettingActivity.class);
                startActivity(is);
                break;
            case R.id.menu_help:
                Intent hi = new Intent(mContext, HelpActivity.class);
                startActivity(hi);
                break;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The flag is stored in the bundle so a recreated instance can read it in
        // onRestoreInstanceState, which runs before onResume.
        this.orientationChange = true;
        savedInstanceState.putBoolean("orientationChange", orientationChange);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        orientationChange = savedInstanceState.getBoolean("orientationChange");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hidden on each resume so the indicators do not stay visible after returning from another
        // screen.
        progressBar1.setVisibility(View.INVISIBLE);
        txtRetrieving.setVisibility(View.INVISIBLE);
        separatorLine.setVisibility(View.INVISIBLE);

        // A minimum time and distance of zero ask for updates as often as the network provider can
        // give them.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, weatherLocationListener);
        // While in the foreground, matching tags go to this activity; dispatch has to be disabled
        // again in onPause.
        mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNdefExchangeFilters, null);
        // Only a launch by a tag gets here, and not on a return from SpeakingAndroid or after
        // recreation. getIntent() keeps the original launch intent because onNewIntent does not
        // replace it.
        if (!fromSpeakingActivity && !orientationChange &&
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            NdefMessage[] messages = getNdefMessages(getIntent());
            // The action is NDEF_DISCOVERED, so messages is not null. The fallback message from
            // getNdefMessages has one record with an empty payload, so indexing [0][0] holds. The
            // bytes are decoded with the platform default charset.
            byte[] payload = messages[0].getRecords()[0].getPayload();
            String sponsorCode = new String(payload);
            // Units are chosen from the preference at the moment of the scan.
            new GetWeather(sponsorCode, locationManager, new WorldWeatherOnlineServiceProvider(mContext, useMetric())).execute();
        }

        fromSpeakingActivity = false;
        orientationChange = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both registrations are undone in onPause so that neither stays active while the activity
        // is not in front.
        locationManager.removeUpdates(weatherLocationListener);
        mNfcAdapter.disableForegroundDispatch(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Tags scanned while the activity is visible arrive here. Each one is a new scan, so the
        // resume flags are not consulted.
        String intentAction = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intentAction)) {
            NdefMessage[] messages = getNdefMessages(intent);
            byte[] payload = messages[0].getRecords()[0].getPayload();
            String sponsorCode = new String(payload);
            new GetWeather(sponsorCode, locationManager, new WorldWeatherOnlineServiceProvider(mContext, useMetric())).execute();
        }
    }

    /**
     * Returns the intent's NDEF messages. With no message extra it builds one message holding a
     * single TNF_UNKNOWN record with empty type, id and payload. For any other action it shows a
     * toast, finishes the activity and returns null.
     */
    NdefMessage[] getNdefMessages(Intent intent) {
        // Parse the intent
        NdefMessage[] msgs = null;
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                // The parcelable array cannot be cast as a whole, so each element is cast one by
                // one into a typed array.
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[] {};
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[] {
                        record
                });
                msgs = new NdefMessage[] {
                        msg
                };
            }
        } else {
            customToast("Unknown intent");
            finish();
        }
        return msgs;
    }

    public void customToast(String text) {
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup)findViewById(R.id.toast_layout_root));
        //Grab the TextView from the layout
        TextView toastText = (TextView) layout.findViewById(R.id.toast_text);
        //Update the text on the TextView
        toastText.setText(text);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * The preference is stored as a string. A value of 1 (the default) follows the locale, 2 is
     * metric, 3 and any other number are imperial, and a non-numeric string throws
     * NumberFormatException. For example, 1 under Locale.UK gives true, and 1 under Locale.US
     * gives false. Only an exact en_US match counts as US.
     */
    public boolean useMetric() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int prefUom = Integer.parseInt(prefs.getString("prefUnitOfMeasure", "1"));
        boolean useMetric;
        switch (prefUom) {
            case 1:
                if (Locale.getDefault().equals(Locale.US)) {
                    useMetric = false;
                } else {
                    useMetric = true;
                }
                break;
            case 2:
                useMetric = true;
                break;
            case 3:
                useMetric = false;
                break;
            default:
                useMetric = false;
                break;
        }
        return useMetric;
    }


    /**
     * Fields are filled on the background thread and read in onPostExecute. jsonWeather also
     * carries the status markers "NetworkError" and "PleaseWait".
     */
    class GetWeather extends AsyncTask<Void, Integer, Void> {

        String latitude = null;
        String longitude = null;
        LocationManager locationManager = null;

        WeatherServiceProvider weatherServiceProvider = null;
        WebWeatherDTO webWeatherDTO = null;

        SoundByte soundByte = null;

        ArrayList<DailyForecastDTO> dailyForecasts = null;

        String cityState = null;
        String sponsorCode = null;

        GetWeather(String sponsorCode, LocationManager locationManager, WeatherServiceProvider weatherServiceProvider) {
            super();
            this.locationManager = locationManager;
            this.weatherServiceProvider = weatherServiceProvider;
            this.sponsorCode = sponsorCode;
        }

        String weatherReport = null;

        String jsonWeather = null;

        @Override
        protected Void doInBackground(Void... params) {
            // Only the call matters: it makes onProgressUpdate show the indicators on the UI
            // thread, and the value 0 is ignored.
            publishProgress(0);

            long doInBackgroundStartTime = System.nanoTime();

            // With no last known network fix, no lookup is done and the result becomes
            // "PleaseWait".
            Location currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (currentLocation != null) {

                /* Build a thread to calculate if it is daylight or dark so that it is done in parallel
                   with the rest thus saving time. */
                Callable<Boolean> daylightCalculation = new DaylightCalculation(currentLocation.getLatitude(),
                        currentLocation.getLongitude());
                // The daylight calculation runs on its own thread while the DAO and network work
                // go on, and its result is collected later with a timeout.
                FutureTask<Boolean> daylightCalculationTask = new FutureTask<Boolean>(daylightCalculation);
                Thread daylightCalculationThread = new Thread(daylightCalculationTask);
                daylightCalculationThread.start();


                LatestWeather latestWeather = null;

                long getSoundByteStartTime = System.nanoTime();
                // The DAO stays open through the cache check and any network fetch, and it is
                // closed before the JSON is processed.
                TapTalkWeatherDao tapTalkWeatherDao = new TapTalkWeatherDao(mContext);
                tapTalkWeatherDao.open();
                soundByte = tapTalkWeatherDao.getSoundByte(sponsorCode, currentLocation.getLatitude(), currentLocation.getLongitude());
                Log.d("Performance Check", "MainActivity GetWeather getSoundByte() " +
                        (System.nanoTime() - getSoundByteStartTime));

                // Check cache for weather
                List<LatestWeather> cachedWeather = tapTalkWeatherDao.getAllWeatherCache();
                // Only the first cached row is used. A fresh fetch clears the cache before
                // inserting, so it keeps at most one row.
                if (cachedWeather.size() > 0)
                    latestWeather = cachedWeather.get(0);

                // Work out the distance from the cached location and when the cached weather expires
                double distanceInMiles = 0.0d;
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
                        double distanceInMeters = currentLocation.distanceTo(cachedLocation);
                        // Converts meters to statute miles. For example, 24140 m / 1609.344 ≈ 15.0
                        // miles, which does not exceed the 15-mile limit.
                        distanceInMiles = distanceInMeters / 1609.344;
                    }
                    Date cachedDate = new Date(latestWeather.getCacheTime());
                    cacheTime = Calendar.getInstance();
                    cacheTime.setTime(cachedDate);
                    // A cache written at 10:00 expires at 11:00, so it is reused only while now is
                    // strictly before 11:00.
                    cacheTime.add(Calendar.MINUTE, 60);
                }

                // Cached JSON is reused only when a row exists, it lies within 15 miles (exactly
                // 15 still counts) and it has not yet expired; otherwise the server is asked.
                if (latestWeather != null && !(distanceInMiles > 15) && now.compareTo(cacheTime) < 0) {
                    /**********************************************************************
                     * Get latest weather data from cache
                     *********************************************************************/
                    jsonWeather = latestWeather.getJsonWeather();
                } else {
                    /**********************************************************************
                     * Get latest weather data from server
                     *********************************************************************/
                    try {
                        long getForObjectStartTime = System.nanoTime();
                        RestTemplate restTemplate = new RestTemplate();
                        // The added string converter lets the response body come back as raw JSON
                        // text.
                        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

                        String weatherServerUrl = weatherServiceProvider.getWeatherServerUrl();
                        latitude = Double.toString(currentLocation.getLatitude());
                        longitude = Double.toString(currentLocation.getLongitude());
                        // The latitude and longitude fill the URL template's variables in the
                        // order given.
                        jsonWeather = restTemplate.getForObject(weatherServerUrl, String.class, latitude, longitude);
                        Log.d("Performance Check", "MainActivity GetWeather restTemplate.getForObject() " +
                                (System.nanoTime() - getForObjectStartTime));

                        long cacheWeatherStartTime = System.nanoTime();
                        // The cache is cleared before the insert. If the server returned null, the
                        // cache stays empty and no row is written.
                        tapTalkWeatherDao.clearWeatherCache();
                        LatestWeather newLatestWeather = new LatestWeather();
                        Date dt = new Date();
                        long unixTime = dt.getTime();
                        newLatestWeather.setCacheTime(unixTime);
                        newLatestWeather.setLongitude(currentLocation.getLongitude());
                        newLatestWeather.setLatitude(currentLocation.getLatitude());
                        newLatestWeather.setJsonWeather(jsonWeather);
                        if (jsonWeather != null)
                            tapTalkWeatherDao.insertWeatherCache(newLatestWeather);
                        Log.d("Performance Check", "MainActivity GetWeather cacheWeather " +
                                (System.nanoTime() - cacheWeatherStartTime));
                    } catch(Exception e) {
                        // Network error has occurred.
                        jsonWeather = "NetworkError";
                    }
                }


                tapTalkWeatherDao.close();

                if (jsonWeather != null && !jsonWeather.equals("NetworkError")) {
                    long isDaylightStartTime = System.nanoTime();
                    // Daylight is assumed when the calculation fails or does not finish within 3
                    // seconds; a timed-out thread keeps running.
                    boolean isDaylight = true;
                    try {
                        isDaylight = daylightCalculationTask.get(3L, TimeUnit.SECONDS);
                    } catch (Exception e) {}
                    Log.d("Performance Check", "MainActivity GetWeather isDaylight " +
                            (System.nanoTime() - isDaylightStartTime));

                    long processWeatherStartTime = System.nanoTime();
                    // processWeather has to run before the DTO and forecast getters, which return
                    // what it produced.
                    weatherServiceProvider.processWeather(isDaylight, jsonWeather, soundByte);
                    webWeatherDTO = weatherServiceProvider.getWebWeatherDTO();
                    dailyForecasts = weatherServiceProvider.getDailyForecasts();
                    Log.d("Performance Check", "MainActivity GetWeather processWeather " +
                            (System.nanoTime() - processWeatherStartTime));
                }

            } else {
                // A missing location skips the whole lookup; onPostExecute later speaks a "cannot
                // determine location" message for this marker.
                jsonWeather = "PleaseWait";
            }
            Log.d("Performance Check", "MainActivity GetWeather doInBackground() " +
                    (System.nanoTime() - doInBackgroundStartTime));
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread in response to publishProgress at the start of doInBackground.
            progressBar1.setVisibility(View.VISIBLE);
            txtRetrieving.setVisibility(View.VISIBLE);
            separatorLine.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            // A network error leaves no weather data, so it is checked first
            if (jsonWeather != null && jsonWeather.equals("NetworkError")) {
                customToast(mContext.getResources().getString(R.string.error_network));
            } else if (jsonWeather == null || jsonWeather.equalsIgnoreCase("") || (!jsonWeather.equals("PleaseWait") &&
                    (webWeatherDTO == null || dailyForecasts == null))) {
                customToast(mContext.getResources().getString(R.string.error_provider));
            } else {
                if (jsonWeather.equals("PleaseWait")) {
                    weatherReport = mContext.getResources().getString(R.string.cannot_determine_location);
                } else {
                    weatherReport = weatherServiceProvider.getWeatherReport(webWeatherDTO);
                }

                // Set before starting the speaking screen, so the resume after returning from it
                // skips the tag lookup.
                fromSpeakingActivity = true;
                Intent i = new Intent(mContext, SpeakingAndroid.class);
                i.putExtra("textToUtter", weatherReport);
                // In the "PleaseWait" case both the DTO and the forecast list are null, so these
                // extras carry null.
                i.putExtra("webWeatherDTO", webWeatherDTO);
                i.putParcelableArrayListExtra("dailyForecasts", dailyForecasts);
                startActivity(i);
            }

        }
    }

    /**
     * Every callback is empty; the listener exists only to be registered with
     * requestLocationUpdates.
     */
    private class WeatherLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
