/*
 * Carries one forecast day for display as six Android resource ids and four ready-formatted
 * strings. CreateDailyForecastDTO builds one for each entry of the feed's weather array, using the
 * no-argument constructor and the setters. As a Parcelable, it is written by writeToParcel and
 * rebuilt by the Parcel constructor through CREATOR. Both must visit the fields in the same order:
 * the six ints first, then the four strings.
 */
package weather.service.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Class DailyForecastDTO is a data transfer object and contains all member
 * data used for daily forecasts
 * 
 */
public class DailyForecastDTO implements Parcelable {

  /**
   * These are resource ids, not values. The day-of-week and month ids come from the Calendar
   * fields of the parsed forecast date, and the display side resolves them to text.
   */
  private int dayofWeekResId;  
  private int monthOfYearResId;  
  private int iconResId;
  private int weatherResId;
  private int temperatureDegreesResId;
  private int precipitationMeasureResId;
  /**
   * These are display strings. dayOfMonth has no padding, so the 7th is "7". The temperatures are
   * copied unchanged from the feed in Celsius or Fahrenheit. Precipitation is already rounded or
   * converted: 12.4 mm becomes "13" in metric (rounded up) or "0.49" in inches.
   */
  private String dayOfMonth;
  private String highTemperature;
  private String lowTemperature;
  private String expectedPrecipitation;
  
  /**
   * The parser creates an empty instance and fills it through the setters; until then the ints are
   * 0 and the strings are null.
   */
  public DailyForecastDTO(){
    
  }
  
  /**
   * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
   * only one side shifts every later value into the wrong field.
   */
  public DailyForecastDTO(Parcel in) {
    dayofWeekResId = in.readInt();
    monthOfYearResId = in.readInt();
    iconResId = in.readInt();
    weatherResId = in.readInt();
    temperatureDegreesResId = in.readInt();
    precipitationMeasureResId = in.readInt();
    dayOfMonth = in.readString();
    highTemperature = in.readString();
    lowTemperature = in.readString();
    expectedPrecipitation = in.readString();
  }

  /**
   * No file descriptors are written, so no content flags are reported.
   */
  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel destination, int flags) {
    destination.writeInt(dayofWeekResId);
    destination.writeInt(monthOfYearResId);
    destination.writeInt(iconResId);
    destination.writeInt(weatherResId);
    destination.writeInt(temperatureDegreesResId);
    destination.writeInt(precipitationMeasureResId);
    destination.writeString(dayOfMonth);
    destination.writeString(highTemperature);
    destination.writeString(lowTemperature);
    destination.writeString(expectedPrecipitation);
  }
  
  /**
   * The Parcelable contract requires this public static field; the framework calls
   * createFromParcel to rebuild each object from its parcel.
   */
  public static final Parcelable.Creator<DailyForecastDTO> CREATOR = new Parcelable.Creator<DailyForecastDTO>() {
      public DailyForecastDTO createFromParcel(Parcel in) {
          return new DailyForecastDTO(in);
      }

      public DailyForecastDTO[] newArray(int size) {
          return new DailyForecastDTO[size];
      }
  };
  
  public int getDayofWeekResId() {
    return dayofWeekResId;
  }
  public void setDayofWeekResId(int dayofWeekResId) {
    this.dayofWeekResId = dayofWeekResId;
  }
  public String getDayOfMonth() {
    return dayOfMonth;
  }
  public void setDayOfMonth(String dayOfMonth) {
    this.dayOfMonth = dayOfMonth;
  }
  public int getMonthOfYearResId() {
    return monthOfYearResId;
  }
  public void setMonthOfYearResId(int monthOfYearResId) {
    this.monthOfYearResId = monthOfYearResId;
  }
  public int getIconResId() {
    return iconResId;
  }
  public void setIconResId(int iconResId) {
    this.iconResId = iconResId;
  }
  public int getWeatherResId() {
    return weatherResId;
  }
  public void setWeatherResId(int weatherResId) {
    this.weatherResId = weatherResId;
  }
  public int getTemperatureDegreesResId() {
    return temperatureDegreesResId;
  }
  public void setTemperatureDegreesResId(int temperatureDegreesResId) {
    this.temperatureDegreesResId = temperatureDegreesResId;
  }
  public String getHighTemperature() {
    return highTemperature;
  }
  public void setHighTemperature(String highTemperature) {
    this.highTemperature = highTemperature;
  }
  public String getLowTemperature() {
    return lowTemperature;
  }
  public void setLowTemperature(String lowTemperature) {
    this.lowTemperature = lowTemperature;
  }
  public int getPrecipitationMeasureResId() {
    return precipitationMeasureResId;
  }
  public void setPrecipitationMeasureResId(int precipitationMeasureResId) {
    this.precipitationMeasureResId = precipitationMeasureResId;
  }
  public String getExpectedPrecipitation() {
    return expectedPrecipitation;
  }
  public void setExpectedPrecipitation(String expectedPrecipitation) {
    this.expectedPrecipitation = expectedPrecipitation;
  }

}
