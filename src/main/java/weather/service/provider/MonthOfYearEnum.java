package weather.service.provider;

import tap.talk.weather.R;

/**
 * Enum MonthOfYearEnum has all the Month of the Year in Android Date format
 * with corresponding string resourse id
 * 
 */
public enum MonthOfYearEnum {

  /**
   * Keep January first. The ordinal equals the Calendar.MONTH value, 0 for January up to 11, while
   * the number in each name is one higher.
   */
  MONTH_OF_YEAR_1(R.string.january),
  MONTH_OF_YEAR_2(R.string.february),
  MONTH_OF_YEAR_3(R.string.march),
  MONTH_OF_YEAR_4(R.string.april),
  MONTH_OF_YEAR_5(R.string.may),
  MONTH_OF_YEAR_6(R.string.june),
  MONTH_OF_YEAR_7(R.string.july),
  MONTH_OF_YEAR_8(R.string.august),
  MONTH_OF_YEAR_9(R.string.september),
  MONTH_OF_YEAR_10(R.string.october),
  MONTH_OF_YEAR_11(R.string.november),
  MONTH_OF_YEAR_12(R.string.december);
  
  private int monthOfYear;
  
  private MonthOfYearEnum(int monthOfYear) {
    this.monthOfYear = monthOfYear ;
  }
  
  public int monthOfYear() {
    return monthOfYear;
  }
}
