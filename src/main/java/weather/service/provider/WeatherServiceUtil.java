/*
 * Static helpers that turn raw weather-feed strings into values the app can show. Wind direction
 * and weather code strings become enum constants, each through a one-entry cache. Calendar day and
 * month numbers become string resource ids, and observation and GMT times are reformatted for
 * display. The day and month tables are indexed directly by java.util.Calendar field values, and
 * getObservationDateTime and the two resource-id getters rely on that numbering.
 */
package weather.service.provider;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tap.talk.weather.R;

/**
 * Weather Service Utilities
 */
public class WeatherServiceUtil
{
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday; an index
	 * above 7 throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] daysOfWeek =
	{
		0, // 0 - Not used
		R.string.sunday, // 1
		R.string.monday, // 2
		R.string.tuesday, // 3
		R.string.wednesday, // 4
		R.string.thursday, // 5
		R.string.friday, // 6
		R.string.saturday, // 7
	};
	
	/**
	 * Indexed by Calendar.MONTH, which starts at 0, so April is 3 and maps to R.string.april.
	 */
	private static int[] monthsOfYear =
	{
		R.string.january, // 0
		R.string.february, // 1
		R.string.march, // 2
		R.string.april, // 3
		R.string.may, // 4
		R.string.june, // 5
		R.string.july, // 6
		R.string.august, // 7
		R.string.september, // 8
		R.string.october, // 9
		R.string.november, // 10
		R.string.december, // 11
		R.string.december, // 12
	};
	
	
	/**
	 * One-entry caches: the last input string and the constant it resolved to, replaced together
	 * whenever a different string arrives.
	 */
	private static WeatherCodeEnum cachedWeatherCodeEnum;
	private static String cachedWeatherCode;
	private static WindDirectionEnum cachedWindDirectionEnum;
	private static String cachedWindDir;
	
	
	
	/*-------------------------------------------------
		Private Constructor
	 -------------------------------------------------*/
	private WeatherServiceUtil()
	{
	}
	
	
	
	/*-------------------------------------------------
		getWindDirectionEnum
	 -------------------------------------------------*/
	public static WindDirectionEnum getWindDirectionEnum(String windDir)
	{
		// Is the wind direction something new?
		if (!windDir.equals(cachedWindDir))
		{
			// Cache the new wind direction
			cachedWindDir = windDir;
			// valueOf needs the exact constant name, so "NNE" gives NNE, while an unknown or
			// lowercase name throws IllegalArgumentException; a null windDir throws
			// NullPointerException at the equals call first.
			cachedWindDirectionEnum = WindDirectionEnum.valueOf(windDir);
		}
		
		// Return cached direction
		return cachedWindDirectionEnum;
	}
	
	
	
	/*-------------------------------------------------
		getWeatherCodeEnum
	 -------------------------------------------------*/
	public static synchronized WeatherCodeEnum getWeatherCodeEnum(String weatherCode)
	{
		// Is the weather code something new?
		if (!weatherCode.equals(cachedWeatherCode))
		{
			// Cache the new weather code
			cachedWeatherCode = weatherCode;
			// A code "5" is looked up as WEATHERCODE_5; synchronized keeps the two cache fields
			// consistent under the class lock.
			cachedWeatherCodeEnum = WeatherCodeEnum.valueOf("WEATHERCODE_"+weatherCode);
		}
		
		// Return the cached weather code
		return cachedWeatherCodeEnum;
	}
	
	
	
	/*-------------------------------------------------
		getDayOfWeekResId
	 -------------------------------------------------*/
	public static int getDayOfWeekResId(int dayOfWeek)
	{
		return daysOfWeek[dayOfWeek];
	}
	
	
	
	/*-------------------------------------------------
		getMonthOfYearResId
	 -------------------------------------------------*/
	public static int getMonthOfYearResId(int monthOfYear)
	{
		return monthsOfYear[monthOfYear];
	}

	
	
	/*-------------------------------------------------
		getObservationDateTime
	 -------------------------------------------------*/
	public static String getObservationDateTime(Context context, String localObsDateTime)
	{
		// Incoming time is a string formatted like 2014-04-13 08:21 PM
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);
		Date date = null;
		try
		{
			date = inputFormat.parse(localObsDateTime);
		}
		catch (ParseException pe)
		{
		}
		
		// Create cal object from date
		Calendar observationTime = Calendar.getInstance();
		observationTime.setTime(date);
		
		// Compose observation date and time
		// "Sunday 13 April 2014 8:21 PM"
		StringBuilder sb = new StringBuilder();
		// Parser and Calendar both use the default time zone, so the fields read back match the
		// text; 2014-04-13 08:21 PM gives DAY_OF_WEEK 1 and MONTH 3, hence Sunday and April.
		sb.append(context.getResources().getString(daysOfWeek[observationTime.get(Calendar.DAY_OF_WEEK)]));
		sb.append(" ");
		sb.append(Integer.toString(observationTime.get(Calendar.DATE)));
		sb.append(" ");
		sb.append(context.getResources().getString(monthsOfYear[observationTime.get(Calendar.MONTH)]));
		
		sb.append(" ");
		sb.append(Integer.toString(observationTime.get(Calendar.YEAR)));
		sb.append(" ");
		
		// Calendar.HOUR runs 0 to 11, so 12:05 AM and 12:05 PM both have hour 0 and are printed as
		// 12.
		if (observationTime.get(Calendar.HOUR) == 0)
			sb.append("12");
		else
			sb.append(Integer.toString(observationTime.get(Calendar.HOUR)));
		sb.append(":");
		sb.append(String.format("%02d", observationTime.get(Calendar.MINUTE))); // Add minutes with a leading "0" if necessary
		sb.append(" ");
		
		if (observationTime.get(Calendar.AM_PM) == Calendar.AM)
			sb.append(context.getResources().getString(R.string.time_am));
		else
			sb.append(context.getResources().getString(R.string.time_pm));
		return sb.toString();
	}
	
	
	
	/*-------------------------------------------------
		getWholeNumber
	 -------------------------------------------------*/
	public static String getWholeNumber(String value)
	{
		String t = value;
		
		// Truncates at the first dot without rounding: "12.7" gives "12" and "-3.5" gives "-3"; a
		// value with no dot comes back unchanged.
		int ind = t.indexOf(".");
		if (ind > -1)
		{
			t = t.substring(0, ind);
		}
		
		return t;
	}
	
	
	
	/*-------------------------------------------------
		convertToLocalTime
	 -------------------------------------------------*/
	@SuppressLint("SimpleDateFormat")
	public static String convertToLocalTime(String gmtTime)
	{
		// Is this a valid string?
		if ((gmtTime == null) || (gmtTime.equals("")))
		{
			throw new IllegalArgumentException("Invalid gmtTime");
		}
		
		// Input: 11:02 AM
		SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
		// Input is read as GMT while outputFormat uses the device default zone and locale, so
		// "11:02 AM" in a GMT+8 zone prints "7:02 PM". Since only a time is parsed, the date is 1
		// January 1970, and the offset in force on that date is the one applied.
		inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		// Output: 7:02 PM
		SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm aa");
		
		// Get adjusted time
		String localTime = null;
		try
		{
			Date date = inputFormat.parse(gmtTime);
			localTime = outputFormat.format(date);
		}
		catch (ParseException e)
		{
			// An unparseable string is returned unchanged rather than raising an error.
			localTime = gmtTime;
		}
		
		return localTime;
	}
	
}
