/*
 * Starts a text-to-speech engine for the report text from the launching intent and speaks it once
 * the engine reports success. The engine is released when the activity is destroyed. When the
 * intent also carries weather, a three-page pager shows it. Each page fragment reads its data from
 * the hosting activity's intent through the static helpers, not from its own arguments, so the
 * pages work only inside an activity launched with those extras. Every value and unit label
 * follows the report's own isUseMetric flag.
 */
package tap.talk.weather;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import weather.service.provider.DailyForecastDTO;
import weather.service.provider.UnitOfMeasureEnum;
import weather.service.provider.WebWeatherDTO;

/**
 * Speaks the weather report given in the "textToUtter" extra and shows the weather from the
 * "webWeatherDTO" and "dailyForecasts" extras on three pages: now, today and five days.
 */
public class SpeakingAndroid extends FragmentActivity implements TextToSpeech.OnInitListener {

	/**
	 * Created in onCreate, used by onInit to speak, and stopped and shut down in onDestroy.
	 */
	private TextToSpeech tts;
	private String textToUtter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speakinglayout);
		// Kept in a field because speaking has to wait for onInit.
		textToUtter = getIntent().getStringExtra("textToUtter");
		// onInit speaks the report once the engine is ready
		tts = new TextToSpeech(this, this);

		// a report without weather, such as the one that no location is known yet, shows no pages
		ViewPager pager = (ViewPager) findViewById(R.id.speakingandroid_pager);
		if (getIntent().getParcelableExtra("webWeatherDTO") != null) {
			pager.setAdapter(new WeatherPagerAdapter(getSupportFragmentManager()));
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// QUEUE_FLUSH drops anything still queued on this engine, so the report starts at
			// once. On any other status nothing is spoken and no error is shown.
			tts.speak(textToUtter, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	@Override
	protected void onDestroy() {
		// stop ends speech still in progress before shutdown releases the engine, so leaving the
		// screen silences the report.
		tts.stop();
		tts.shutdown();
		super.onDestroy();
	}

	private class WeatherPagerAdapter extends FragmentPagerAdapter {
		private final int[] titles = { R.string.menu_title_now, R.string.menu_title_today,
				R.string.menu_title_five_day };

		WeatherPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every position above 1 falls to the default, and getCount limits that to position 2.
			switch (position) {
			case 0:
				return new NowFragment();
			case 1:
				return new TodayFragment();
			default:
				return new FiveDayFragment();
			}
		}

		@Override
		public int getCount() {
			// The page count comes from the titles array, so a new page needs both a title here
			// and a case in getItem.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(titles[position]);
		}
	}

	/**
	 * Every page reads the weather back from the activity's intent, so the fragment must be
	 * attached when this is called, as it is during onCreateView.
	 */
	static WebWeatherDTO getWebWeatherDTO(Fragment fragment) {
		return (WebWeatherDTO) fragment.getActivity().getIntent().getParcelableExtra("webWeatherDTO");
	}

	static UnitOfMeasureEnum getUnitOfMeasure(WebWeatherDTO w) {
		// Chooses the unit labels with the same isUseMetric test the pages use to pick raw values,
		// so each number and its label always agree.
		return w.isUseMetric() ? UnitOfMeasureEnum.METRIC : UnitOfMeasureEnum.US_CUSTOMARY;
	}

	static void setText(View page, int viewId, CharSequence text) {
		((TextView) page.findViewById(viewId)).setText(text);
	}

	static void setText(View page, int viewId, int resId) {
		((TextView) page.findViewById(viewId)).setText(resId);
	}

	static void setImage(View page, int viewId, int resId) {
		((ImageView) page.findViewById(viewId)).setImageResource(resId);
	}

	/** Shows the sponsor's text when the report carried a sound byte, and nothing otherwise. */
	static void setSponsor(View page, int viewId, WebWeatherDTO w) {
		TextView sponsor = (TextView) page.findViewById(viewId);
		// A blank text, such as three spaces, counts as no sponsor and hides the view, and GONE
		// also frees its space in the layout.
		if (w.getSponsorText() != null && !w.getSponsorText().trim().equals("")) {
			// The label from resources comes first, then one space, then the sponsor text as
			// given, untrimmed.
			sponsor.setText(page.getContext().getString(R.string.sponsored_advertisement) + " " + w.getSponsorText());
			sponsor.setVisibility(View.VISIBLE);
		} else {
			sponsor.setVisibility(View.GONE);
		}
	}

	/** The current conditions. */
	public static class NowFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View page = inflater.inflate(R.layout.fragment_now, container, false);
			WebWeatherDTO w = getWebWeatherDTO(this);
			UnitOfMeasureEnum uom = getUnitOfMeasure(w);
			// The icon resource ids come ready-made from the DTO, so this page does no mapping
			// from conditions to images.
			setImage(page, R.id.now_icon, w.getCurrentWeatherIconResId());
			setText(page, R.id.now_current_weather, w.getCurrentWeatherDescription());
			setText(page, R.id.now_temperature, w.isUseMetric() ? w.getCurrentTempCRaw() : w.getCurrentTempFRaw());
			setText(page, R.id.now_temperature_degrees, uom.temperatureUnitOfMeasure());
			setImage(page, R.id.now_wind_direction_icon, w.getCurrentWindDirectionIconResId());
			setText(page, R.id.now_wind_direction, w.getCurrentWindDir());
			setText(page, R.id.now_wind_speed, w.isUseMetric() ? w.getCurrentWindSpeedKilometersRaw() : w.getCurrentWindSpeedMilesRaw());
			setText(page, R.id.now_wind_speed_measure, uom.windSpeedUnitOfMeasure());
			setText(page, R.id.now_humidity, w.getCurrentHumidityRaw());
			setText(page, R.id.now_humidity_measure, uom.humidityUnitOfMeasure());
			setText(page, R.id.now_observation_time, w.getCurrentObservationTime());
			setText(page, R.id.now_weather_station, w.getNearestWeatherStation());
			setSponsor(page, R.id.now_sponsor_message, w);
			return page;
		}
	}

	/** Today's forecast. */
	public static class TodayFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View page = inflater.inflate(R.layout.fragment_today, container, false);
			WebWeatherDTO w = getWebWeatherDTO(this);
			UnitOfMeasureEnum uom = getUnitOfMeasure(w);
			setImage(page, R.id.today_icon, w.getTodayWeatherIconResId());
			setText(page, R.id.today_current_weather, w.getTodayWeatherDescription());
			// High and low each have their own unit label view, and both are set to the same
			// temperature unit.
			setText(page, R.id.today_temperature_high, w.isUseMetric() ? w.getTodayTempMaxCRaw() : w.getTodayTempMaxFRaw());
			setText(page, R.id.today_temperature_high_degrees, uom.temperatureUnitOfMeasure());
			setText(page, R.id.today_temperature_low, w.isUseMetric() ? w.getTodayTempMinCRaw() : w.getTodayTempMinFRaw());
			setText(page, R.id.today_temperature_low_degrees, uom.temperatureUnitOfMeasure());
			setImage(page, R.id.today_wind_direction_icon, w.getTodayWindDirectionIconResId());
			setText(page, R.id.today_wind_direction, w.getTodayWindDir());
			setText(page, R.id.today_wind_speed, w.isUseMetric() ? w.getTodayWindSpeedKilometersRaw() : w.getTodayWindSpeedMilesRaw());
			setText(page, R.id.today_wind_speed_measure, uom.windSpeedUnitOfMeasure());
			setText(page, R.id.today_precipitation, w.isUseMetric() ? w.getTodayPrecipMMRaw() : w.getTodayPrecipInRaw());
			setText(page, R.id.today_precipitation_measure, uom.precipitionUnitOfMeasure());
			setSponsor(page, R.id.today_sponsor_message, w);
			return page;
		}
	}

	/** The daily forecasts, one five_day_row each. */
	public static class FiveDayFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Read from the activity's intent like the other pages, here in onActivityCreated,
			// once the host activity is available.
			ArrayList<DailyForecastDTO> dailyForecasts = getActivity().getIntent().getParcelableArrayListExtra("dailyForecasts");
			setListAdapter(new DailyForecastArrayAdapter(getActivity(), dailyForecasts));
		}
	}
}
