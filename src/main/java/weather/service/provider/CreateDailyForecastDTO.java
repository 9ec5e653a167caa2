package weather.service.provider;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class CreateDailyForecastDTO parses the data from a JSON and
 * creates DailyForecastDTO objects.
 * 
 */
public class CreateDailyForecastDTO implements Callable<ArrayList<DailyForecastDTO>> {
  
  /**
   * valueOf throws if a constant is renamed, and the catch below then turns that into a null
   * result for every input.
   */
  private boolean useMetric;
  private String jsonWeather;
  
  /**
   * Instantiates a new creates the daily forecast dto.
   *
   * @param useMetric true if units should be metric
   * @param jsonWeather the json weather data
   */
  public CreateDailyForecastDTO(boolean useMetric, String jsonWeather) {
    this.useMetric = useMetric;
    this.jsonWeather = jsonWeather;
  }

  /* (non-Javadoc)
   * @see java.util.concurrent.Callable#call()
   */
  public ArrayList<DailyForecastDTO> call() throws Exception {
    
    ArrayList<DailyForecastDTO> dailyForecasts = new ArrayList<DailyForecastDTO>();
    try {
      // Enums for unit-of-measure for temperature, precipitation
      UnitOfMeasureEnum metricUnitOfMeasureEnum = UnitOfMeasureEnum.valueOf("METRIC");
      UnitOfMeasureEnum usUnitOfMeasureEnum = UnitOfMeasureEnum.valueOf("US_CUSTOMARY");
      
      // JSON parser for the weather data
      JSONObject data   =  new JSONObject(jsonWeather).getJSONObject("data"); 
      // A missing "data" object or "weather" array throws here. An empty array yields an empty
      // list, not null.
      JSONArray weatherForecast = data.getJSONArray("weather");
      
      DecimalFormat usaPrecipFormatter = new DecimalFormat("###0.0#");
      DecimalFormat metricPrecipFormatter = new DecimalFormat("###0");
      
      for (int i=0; i< weatherForecast.length(); i++){
        DailyForecastDTO dailyForeacastDTO = new DailyForecastDTO();
        JSONObject forecast = weatherForecast.getJSONObject(i);
        String sForecastDate = forecast.getString("date");
        
        // Parse date given in "yyyy-MM-dd" format
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Parsing and Calendar.getInstance both use the default time zone, so the fields read
        // below match the date in the string. DAY_OF_WEEK runs from 1 (Sunday) to 7, and MONTH
        // from 0 (January) to 11.
        Date date = inputFormat.parse(sForecastDate);
        Calendar forecastDate = Calendar.getInstance();
        forecastDate.setTime(date);
        
        // Set day of week, month, day of month
        dailyForeacastDTO.setDayofWeekResId(WeatherServiceUtil.getDayOfWeekResId(forecastDate.get(Calendar.DAY_OF_WEEK)));
        dailyForeacastDTO.setMonthOfYearResId(WeatherServiceUtil.getMonthOfYearResId(forecastDate.get(Calendar.MONTH)));
        dailyForeacastDTO.setDayOfMonth(Integer.toString(forecastDate.get(Calendar.DAY_OF_MONTH)));

        // Set the weather icon and weather text
        WeatherCodeEnum forecastWeatherCodeEnum = WeatherServiceUtil.getWeatherCodeEnum(forecast.getString("weatherCode"));
        dailyForeacastDTO.setIconResId(forecastWeatherCodeEnum.dayIconResId());
        dailyForeacastDTO.setWeatherResId(forecastWeatherCodeEnum.dayDescriptionResId());
        
        double forecastPrecipMM = Double.parseDouble(forecast.getString("precipMM"));
        if (useMetric){
          // Set the daily high and low temp, unit-of-measure for temp, and previp forecast for metric
          dailyForeacastDTO.setHighTemperature(forecast.getString("tempMaxC"));
          dailyForeacastDTO.setLowTemperature(forecast.getString("tempMinC"));
          dailyForeacastDTO.setTemperatureDegreesResId(metricUnitOfMeasureEnum.temperatureUnitOfMeasure());
          // Rounds up to whole millimetres, so 0.2 becomes "1" and 0.0 stays "0".
          dailyForeacastDTO.setExpectedPrecipitation(metricPrecipFormatter.format(Math.ceil(forecastPrecipMM)));
          dailyForeacastDTO.setPrecipitationMeasureResId(metricUnitOfMeasureEnum.precipitionUnitOfMeasure());
        } else {
          // Set the daily high and low temp, unit-of-measure for temp, and previp forecast for US
          dailyForeacastDTO.setHighTemperature(forecast.getString("tempMaxF"));
          dailyForeacastDTO.setLowTemperature(forecast.getString("tempMinF"));
          dailyForeacastDTO.setTemperatureDegreesResId(usUnitOfMeasureEnum.temperatureUnitOfMeasure());
          // Convert from milli-meters to inches
          dailyForeacastDTO.setExpectedPrecipitation(usaPrecipFormatter.format(forecastPrecipMM * 0.03937));
          dailyForeacastDTO.setPrecipitationMeasureResId(usUnitOfMeasureEnum.precipitionUnitOfMeasure());
        }
        dailyForecasts.add(dailyForeacastDTO);
      }
    } catch (Exception e) {
      // Any failure, even in a single day's field, drops every day already parsed. Callers get
      // null and must check for it.
      dailyForecasts = null;
    }
    return dailyForecasts;
  }
}
