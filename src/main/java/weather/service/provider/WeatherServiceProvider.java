package weather.service.provider;

import java.util.ArrayList;

import tap.talk.weather.db.SoundByte;

/**
 * The Interface WeatherServiceProvider provides the common interface for all weather
 * services app supported by the app.
 * 
 */
public interface WeatherServiceProvider {

  /**
   * Gets the key for setting preferences on the device.
   *
   * @return the key
   */
  public String getKey();
  
  /**
   * Gets the weather server url to connect to in order to
   * retrieve the weather data.
   *
   * @return the weather server url
   */
  public String getWeatherServerUrl();
  
  /**
   * Gets the daily forecasts for all forecast days supported by the
   * service provider.
   *
   * @return the daily forecasts
   */
  public ArrayList<DailyForecastDTO> getDailyForecasts();
  
  /**
   * Gets the weather report used for Text-To-Speech.
   *
   * @param dto the dto
   * @return the weather report
   */
  public String getWeatherReport(WebWeatherDTO dto);
  
  /**
   * Gets the web weather dto.
   *
   * @return the web weather dto
   */
  public WebWeatherDTO getWebWeatherDTO();
  
  /**
   * Process weather given the <tt>jsonWeather</tt> parameter. This parameter contains
   * the weather data for the forecasts and the current.
   *
   * @param isDayLight true if it is daylight at the place
   * @param jsonWeather the json weather
   * @param soundByte the sound byte
   */
  public void processWeather(boolean isDayLight, String jsonWeather, final SoundByte soundByte);

}
