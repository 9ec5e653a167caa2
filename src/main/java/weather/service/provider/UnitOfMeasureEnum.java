/*
 * Maps each unit system to the string resource ids for the unit labels of temperature,
 * precipitation, wind speed and humidity. The daily forecast parser picks METRIC or US_CUSTOMARY
 * and reads the temperature and precipitation labels.
 */
package weather.service.provider;

import tap.talk.weather.R;

/**
 *The Enum UnitOfMeasureEnum has the string ressource id for the different units used in weather reporting
 * (temperature, precipitation, wind speed and humidity)
 * 
 */
public enum UnitOfMeasureEnum {

  METRIC(
      R.string.web_degrees_C, 
      R.string.web_millimeters, 
      R.string.web_kmph,
      R.string.web_percent),
  US_CUSTOMARY(
      R.string.web_degrees_F,
      R.string.web_inches,
      R.string.web_mph,
      R.string.web_percent);
  
  private int temperatureUnitOfMeasure;
  private int windSpeedUnitOfMeasure;
  private int precipitionUnitOfMeasure;
  private int humidityUnitOfMeasure;
  
  /**
   * Arguments come in the order temperature, precipitation, wind speed, humidity, which differs
   * from the field declaration order. The constants above pass the millimeters or inches label
   * second and the speed label third to match.
   */
  private UnitOfMeasureEnum(int temperatureUnitOfMeasure, int precipitionUnitOfMeasure, 
      int windSpeedUnitOfMeasure, int humidityUnitOfMeasure) {
    this.temperatureUnitOfMeasure = temperatureUnitOfMeasure;
    this.windSpeedUnitOfMeasure = windSpeedUnitOfMeasure;
    this.precipitionUnitOfMeasure = precipitionUnitOfMeasure;
    this.humidityUnitOfMeasure = humidityUnitOfMeasure;
  }
  
  public int temperatureUnitOfMeasure() {
    return temperatureUnitOfMeasure;
  }
  
  public int precipitionUnitOfMeasure() {
    return precipitionUnitOfMeasure;
  }
  
  public int windSpeedUnitOfMeasure() {
    return windSpeedUnitOfMeasure;
  }
  
  public int humidityUnitOfMeasure() {
    return humidityUnitOfMeasure;
  }

}
