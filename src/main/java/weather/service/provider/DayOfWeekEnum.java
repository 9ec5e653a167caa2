package weather.service.provider;

import tap.talk.weather.R;

/**
 * Enum DayOfWeekEnum has all the Day of the Week in Android Date format
 * with corresponding string resourse id
 * 
 */
public enum DayOfWeekEnum {

  /**
   * Keep Sunday first. Ordinal plus one equals the Calendar.DAY_OF_WEEK value, which runs from 1
   * (Sunday) to 7 (Saturday).
   */
  DAY_OF_WEEK_1(R.string.sunday),
  DAY_OF_WEEK_2(R.string.monday),
  DAY_OF_WEEK_3(R.string.tuesday),
  DAY_OF_WEEK_4(R.string.wednesday),
  DAY_OF_WEEK_5(R.string.thursday),
  DAY_OF_WEEK_6(R.string.friday),
  DAY_OF_WEEK_7(R.string.saturday);
  
  private int dayOfWeek;
  
  private DayOfWeekEnum(int dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }
  
  public int dayOfWeek() {
    return dayOfWeek;
  }
}
