/*
 * Turns one JSON weather response into a WebWeatherDTO holding current, today's and tomorrow's
 * conditions, and builds a spoken report string from such a DTO using localized string resources.
 * While processWeather parses the current conditions and the first two forecast days, a background
 * FutureTask builds the daily forecast list from the same JSON. The two results are kept in
 * fields, so the getters return data only after a successful processWeather call. The useMetric
 * flag fixed at construction picks Celsius, km/h and millimetres or Fahrenheit, mph and inches,
 * both in the report and in the forecast task.
 */
package weather.service.provider;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tap.talk.weather.R;
import tap.talk.weather.db.SoundByte;

public class WorldWeatherOnlineServiceProvider implements WeatherServiceProvider {

	private Context mContext;
	private boolean useMetric;
	/**
	 * Replaced on every processWeather call; null before the first call and after any failed
	 * parse.
	 */
	private WebWeatherDTO webWeatherDTO;
	/**
	 * Filled from the background forecast task; cleared together with webWeatherDTO when
	 * processing fails.
	 */
	private ArrayList<DailyForecastDTO> dailyForecasts;

	public WorldWeatherOnlineServiceProvider(Context context, boolean unitOfMeasureIsMetric) {
		this.mContext = context;
		useMetric = unitOfMeasureIsMetric;
	}

	@Override
	public WebWeatherDTO getWebWeatherDTO() {
		return webWeatherDTO;
	}

	@Override
	public ArrayList<DailyForecastDTO> getDailyForecasts() {
		return dailyForecasts;
	}

	@Override
	public String getWeatherReport(WebWeatherDTO w) {

		// Any exception, such as a null DTO or a precipitation string that does not parse as a
		// double, yields the localized error phrase instead of a partial report.
		String weatherReport;

		try {
			StringBuilder buffer = new StringBuilder();
			// A sponsor sound byte leads the report only when it holds more than whitespace; the
			// ellipsis separates it from the weather phrases.
			if ((w.getSoundByte() != null) && (!w.getSoundByte().trim().equals(""))) {
				buffer.append(w.getSoundByte());
				buffer.append(" ... ");
			}
			buffer.append(mContext.getResources().getString(R.string.wwo_utter_1, w.getCurrentWeatherDescription()));

			String conditionTemp;
			if (useMetric) {
				conditionTemp = w.getCurrentTempCRaw();
			} else {
				conditionTemp = w.getCurrentTempFRaw();
			}

			// Temperatures stored by processWeather have already passed through getWholeNumber;
			// this applies it once more before formatting.
			conditionTemp = WeatherServiceUtil.getWholeNumber(conditionTemp);
			buffer.append(mContext.getResources().getString(R.string.wwo_utter_2, conditionTemp));

			if (useMetric) {
				buffer.append(mContext.getResources().getString(R.string.wwo_utter_3_metric, w.getCurrentWindDir(), w.getCurrentWindSpeedKilometersRaw()));
			} else {
				buffer.append(mContext.getResources().getString(R.string.wwo_utter_3, w.getCurrentWindDir(), w.getCurrentWindSpeedMilesRaw()));
			}

			buffer.append(mContext.getResources().getString(R.string.wwo_utter_4, w.getCurrentHumidityRaw()));

			String todayHigh;
			if (useMetric) {
				todayHigh = w.getTodayTempMaxCRaw();
			} else {
				todayHigh = w.getTodayTempMaxFRaw();
			}

			buffer.append(mContext.getResources().getString(R.string.wwo_utter_5, todayHigh));

			// Whether rain is mentioned is decided from the millimetre string even in imperial
			// mode. That string was rounded up with Math.ceil, so 0.2 mm is stored as "1" and
			// counts as rain, while 0.0 stays "0" and selects the no-precipitation phrase.
			Double todayPrecipMetric = Double.parseDouble(w.getTodayPrecipMMRaw());
			if (todayPrecipMetric > 0) {
				if (useMetric) {
					buffer.append(mContext.getResources().getString(R.string.wwo_utter_6_metric, w.getTodayPrecipMMRaw()));
				} else {
					buffer.append(mContext.getResources().getString(R.string.wwo_utter_6, w.getTodayPrecipInRaw()));
				}
			} else {
				buffer.append(mContext.getResources().getString(R.string.wwo_utter_7));
			}

			buffer.append(" ... ... ...");

			weatherReport = buffer.toString();

		} catch (Exception e) {
			weatherReport = mContext.getResources().getString(R.string.wwo_utter_error);
		}

		return weatherReport;
	}

	@Override
	public String getWeatherServerUrl() {
		// The {latitude} and {longitude} tokens stay literal in the returned string. The query
		// asks for five days, the nearest_area block and the local observation time that
		// processWeather reads.
		return "http://api.worldweatheronline.com/free/v1/weather.ashx?q={latitude},{longitude}&format=json&num_of_days=5&includeLocation=yes&extra=localObsTime&key=" + getKey();
	}

	@Override
	public String getKey() {
		// The key comes from the wwo_url string resource and is appended to the server URL.
		return mContext.getResources().getString(R.string.wwo_url);
	}

	@Override
	public void processWeather(boolean isDayLight, String weather, SoundByte soundByte) {

		try {
			// Started before any parsing here, so the forecast list is built from the same JSON
			// string in parallel with the current-conditions work below.
			Callable<ArrayList<DailyForecastDTO>> createDailyForecastDTO = new CreateDailyForecastDTO(useMetric, weather);
			FutureTask<ArrayList<DailyForecastDTO>> futureTask = new FutureTask<ArrayList<DailyForecastDTO>>(createDailyForecastDTO);
			Thread t = new Thread(futureTask);
			t.start();

			// A fresh DTO replaces the old one at once; if anything later throws, the outer catch
			// sets it to null rather than leaving it half filled.
			webWeatherDTO = new WebWeatherDTO();

			JSONObject weatherJSONObject = new JSONObject(weather);
			JSONObject data = weatherJSONObject.getJSONObject("data");

			// A missing or malformed location block is not fatal: only this inner catch runs and
			// the station name becomes "UNKNOWN".
			try {
				StringBuilder buffer = new StringBuilder();

				JSONArray nearestAreaJSONArray = data.getJSONArray("nearest_area");
				// Only the first entry of each array is used, giving "area, region, country".
				JSONObject areaRegionCountry = nearestAreaJSONArray.getJSONObject(0);
				JSONArray areaNameJSONArray = areaRegionCountry.getJSONArray("areaName");
				JSONObject areaName = areaNameJSONArray.getJSONObject(0);
				buffer.append(areaName.getString("value"));

				buffer.append(", ");
				JSONArray regionJSONArray = areaRegionCountry.getJSONArray("region");
				JSONObject region = regionJSONArray.getJSONObject(0);
				buffer.append(region.getString("value"));

				buffer.append(", ");
				JSONArray countryJSONArray = areaRegionCountry.getJSONArray("country");
				JSONObject country = countryJSONArray.getJSONObject(0);
				buffer.append(country.getString("value"));

				webWeatherDTO.setNearestWeatherStation(buffer.toString());
			} catch (Exception e) {
				webWeatherDTO.setNearestWeatherStation("UNKNOWN");
			}

			JSONArray localCondition = data.getJSONArray("current_condition");
			JSONObject localConditions = localCondition.getJSONObject(0);
			// This field is present because the request URL asks for extra=localObsTime; without
			// it getString throws and the whole result is cleared.
			String localObsDateTime = localConditions.getString("localObsDateTime");
			String observationTime = WeatherServiceUtil.getObservationDateTime(mContext, localObsDateTime);
			webWeatherDTO.setCurrentObservationTime(observationTime);

			webWeatherDTO.setCurrentHumidityRaw(localConditions.getString("humidity"));
			webWeatherDTO.setCurrentTempFRaw(WeatherServiceUtil.getWholeNumber(localConditions.getString("temp_F")));
			webWeatherDTO.setCurrentTempCRaw(WeatherServiceUtil.getWholeNumber(localConditions.getString("temp_C")));

			String sCurrentWeatherCode = localConditions.getString("weatherCode");
			webWeatherDTO.setCurrentWeatherCode(sCurrentWeatherCode);

			WeatherCodeEnum weatherCode = WeatherServiceUtil.getWeatherCodeEnum(sCurrentWeatherCode);
			// Day or night artwork and wording apply only to current conditions; today and
			// tomorrow below always use the day variants.
			if (isDayLight) {
				webWeatherDTO.setCurrentWeatherDescription(mContext.getResources().getString(weatherCode.dayDescriptionResId()));
				webWeatherDTO.setCurrentWeatherIconResId(weatherCode.dayIconResId());
			} else {
				webWeatherDTO.setCurrentWeatherDescription(mContext.getResources().getString(weatherCode.nightDescriptionResId()));
				webWeatherDTO.setCurrentWeatherIconResId(weatherCode.nightIconResId());
			}

			WindDirectionEnum windDirectionEnum = WeatherServiceUtil.getWindDirectionEnum(localConditions.getString("winddir16Point"));
			webWeatherDTO.setCurrentWindDir(mContext.getResources().getString(windDirectionEnum.descriptionResId()));
			webWeatherDTO.setCurrentWindDirectionIconResId(windDirectionEnum.iconResId());

			webWeatherDTO.setCurrentWindSpeedMilesRaw(WeatherServiceUtil.getWholeNumber(localConditions.getString("windspeedMiles")));
			webWeatherDTO.setCurrentWindSpeedKilometersRaw(WeatherServiceUtil.getWholeNumber(localConditions.getString("windspeedKmph")));

			JSONArray weather_forecast = data.getJSONArray("weather");
			// "###0.0#" prints one or two decimals for inches, such as 0.09 or 1.5; "###0" prints
			// whole millimetres.
			DecimalFormat us = new DecimalFormat("###0.0#");
			DecimalFormat metric = new DecimalFormat("###0");

			JSONObject weather_forecast_day_1 = weather_forecast.getJSONObject(0);

			// millimetres to inches
			Double todayPrecipMetric = Double.parseDouble(weather_forecast_day_1.getString("precipMM"));
			// Millimetres are rounded up before formatting, but inches come from the unrounded
			// value: 2.3 mm is stored as "3", and 2.3 × 0.03937 = 0.090551 is stored as "0.09".
			webWeatherDTO.setTodayPrecipMMRaw(metric.format(Math.ceil(todayPrecipMetric)));
			todayPrecipMetric = todayPrecipMetric * 0.03937;
			webWeatherDTO.setTodayPrecipInRaw(us.format(todayPrecipMetric));

			webWeatherDTO.setTodayTempMaxFRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_1.getString("tempMaxF")));
			webWeatherDTO.setTodayTempMaxCRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_1.getString("tempMaxC")));
			webWeatherDTO.setTodayTempMinFRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_1.getString("tempMinF")));
			webWeatherDTO.setTodayTempMinCRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_1.getString("tempMinC")));

			weatherCode = WeatherServiceUtil.getWeatherCodeEnum(weather_forecast_day_1.getString("weatherCode"));
			webWeatherDTO.setTodayWeatherDescription(mContext.getResources().getString(weatherCode.dayDescriptionResId()));
			webWeatherDTO.setTodayWeatherIconResId(weatherCode.dayIconResId());

			windDirectionEnum = WeatherServiceUtil.getWindDirectionEnum(weather_forecast_day_1.getString("winddir16Point"));
			webWeatherDTO.setTodayWindDir(mContext.getResources().getString(windDirectionEnum.descriptionResId()));
			webWeatherDTO.setTodayWindDirectionIconResId(windDirectionEnum.iconResId());

			webWeatherDTO.setTodayWindSpeedMilesRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_1.getString("windspeedMiles")));
			webWeatherDTO.setTodayWindSpeedKilometersRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_1.getString("windspeedKmph")));

			// The response must hold at least two forecast days; a missing index 1 throws a
			// JSONException and clears both results.
			JSONObject weather_forecast_day_2 = weather_forecast.getJSONObject(1);

			Double tomorrowPrecipMetric = Double.parseDouble(weather_forecast_day_2.getString("precipMM"));

			// Same rounding as today: 0.4 mm is stored as "1" and as 0.015748 inches, formatted
			// "0.02".
			webWeatherDTO.setTomorrowPrecipMMRaw(metric.format(Math.ceil(tomorrowPrecipMetric)));
			tomorrowPrecipMetric = tomorrowPrecipMetric * 0.03937;
			webWeatherDTO.setTomorrowPrecipInRaw(us.format(tomorrowPrecipMetric));

			webWeatherDTO.setTomorrowTempMaxFRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_2.getString("tempMaxF")));
			webWeatherDTO.setTomorrowTempMaxCRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_2.getString("tempMaxC")));
			webWeatherDTO.setTomorrowTempMinFRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_2.getString("tempMinF")));
			webWeatherDTO.setTomorrowTempMinCRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_2.getString("tempMinC")));

			weatherCode = WeatherServiceUtil.getWeatherCodeEnum(weather_forecast_day_2.getString("weatherCode"));
			webWeatherDTO.setTomorrowWeatherDescription(mContext.getResources().getString(weatherCode.dayDescriptionResId()));
			webWeatherDTO.setTomorrowWeatherIconResId(weatherCode.dayIconResId());

			windDirectionEnum = WeatherServiceUtil.getWindDirectionEnum(weather_forecast_day_2.getString("winddir16Point"));
			webWeatherDTO.setTomorrowWindDir(mContext.getResources().getString(windDirectionEnum.descriptionResId()));
			webWeatherDTO.setTomorrowWindDirectionIconResId(windDirectionEnum.iconResId());

			webWeatherDTO.setTomorrowWindSpeedMilesRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_2.getString("windspeedMiles")));
			webWeatherDTO.setTomorrowWindSpeedKilometersRaw(WeatherServiceUtil.getWholeNumber(weather_forecast_day_2.getString("windspeedKmph")));

			webWeatherDTO.setUseMetric(useMetric);

			// Sponsor fields are copied only when a sound byte was supplied; otherwise they keep
			// whatever the new DTO starts with.
			if (soundByte != null) {
				webWeatherDTO.setSoundByte(soundByte.getSoundByte());
				webWeatherDTO.setSponsorLogoUrl(soundByte.getSponsorLogoUrl());
				webWeatherDTO.setSponsorText(soundByte.getSponsorText());
				webWeatherDTO.setSponsorUrl(soundByte.getSponsorUrl());
			}

			// Waits at most three seconds for the forecast thread. A timeout, or an exception
			// thrown inside the task, surfaces here and falls into the catch below.
			dailyForecasts = futureTask.get(3L, TimeUnit.SECONDS);

		} catch (Exception e) {
			// Every failure, whether from JSON, number parsing or the forecast wait, leaves both
			// results null, so callers must check for null rather than expect partial data.
			webWeatherDTO = null;
			dailyForecasts = null;
		}
	}
}
