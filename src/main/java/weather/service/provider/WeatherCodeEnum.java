/*
 * Maps each weather code of the forecast feed to a day icon, a night icon, a day description and a
 * night description, all as Android resource ids. The number in each constant name is the code,
 * and the 48 constants run from the highest code to the lowest, so values() returns them in that
 * order. The daily forecast parser turns the feed's weatherCode string into a constant through
 * WeatherServiceUtil. It then reads only the day icon and the day description.
 */
package weather.service.provider;

import tap.talk.weather.R;

/**
 * Enum WeatherCodeEnum has the 48 Weather Codes supported from WorldWeatherOnline
 * with string and image resource Ids.
 * 
 */
public enum WeatherCodeEnum {
 
  /**
   * Arguments are day icon, night icon, day description and night description, matching the
   * constructor. Every constant except WEATHERCODE_113 passes the same description string twice,
   * so only the icon changes between day and night.
   */
  WEATHERCODE_395(
      R.drawable.day395,
      R.drawable.night395,
      R.string.wwo_weather_code_395,
      R.string.wwo_weather_code_395),
  
  WEATHERCODE_392(
      R.drawable.day392,
      R.drawable.night392,
      R.string.wwo_weather_code_392,
      R.string.wwo_weather_code_392),
  
  WEATHERCODE_389(
      R.drawable.day389,
      R.drawable.night389,
      R.string.wwo_weather_code_389,
      R.string.wwo_weather_code_389),
  
  WEATHERCODE_386(
      R.drawable.day386,
      R.drawable.night386,
      R.string.wwo_weather_code_386,
      R.string.wwo_weather_code_386),
  
  WEATHERCODE_377(
      R.drawable.day377,
      R.drawable.night377,
      R.string.wwo_weather_code_377,
      R.string.wwo_weather_code_377),
  
  WEATHERCODE_374(
      R.drawable.day374,
      R.drawable.night374,
      R.string.wwo_weather_code_374,
      R.string.wwo_weather_code_374),
  
  WEATHERCODE_371(
      R.drawable.day371,
      R.drawable.night371,
      R.string.wwo_weather_code_371,
      R.string.wwo_weather_code_371),
  
  WEATHERCODE_368(
      R.drawable.day368,
      R.drawable.night368,
      R.string.wwo_weather_code_368,
      R.string.wwo_weather_code_368),
  
  WEATHERCODE_365(
      R.drawable.day365,
      R.drawable.night365,
      R.string.wwo_weather_code_365,
      R.string.wwo_weather_code_365),
  
  WEATHERCODE_362(
      R.drawable.day362,
      R.drawable.night362,
      R.string.wwo_weather_code_362,
      R.string.wwo_weather_code_362),
  
  WEATHERCODE_359(
      R.drawable.day359,
      R.drawable.night359,
      R.string.wwo_weather_code_359,
      R.string.wwo_weather_code_359),
  
  WEATHERCODE_356(
      R.drawable.day356,
      R.drawable.night356,
      R.string.wwo_weather_code_356,
      R.string.wwo_weather_code_356),
  
  WEATHERCODE_353(
      R.drawable.day353,
      R.drawable.night353,
      R.string.wwo_weather_code_353,
      R.string.wwo_weather_code_353),
    
  /**
   * The codes are not contiguous: the list steps down by three up to here but jumps from 350 to
   * 338 next, so a code in that gap has no constant of its own.
   */
  WEATHERCODE_350(
      R.drawable.day350,
      R.drawable.night350,
      R.string.wwo_weather_code_350,
      R.string.wwo_weather_code_350),
  
  WEATHERCODE_338(
      R.drawable.day338,
      R.drawable.night338,
      R.string.wwo_weather_code_338,
      R.string.wwo_weather_code_338),
  
  WEATHERCODE_335(
      R.drawable.day335,
      R.drawable.night335,
      R.string.wwo_weather_code_335,
      R.string.wwo_weather_code_335),
  
  WEATHERCODE_332(
      R.drawable.day332,
      R.drawable.night332,
      R.string.wwo_weather_code_332,
      R.string.wwo_weather_code_332),
  
  WEATHERCODE_329(
      R.drawable.day329,
      R.drawable.night329,
      R.string.wwo_weather_code_329,
      R.string.wwo_weather_code_329),
  
  WEATHERCODE_326(
      R.drawable.day326,
      R.drawable.night326,
      R.string.wwo_weather_code_326,
      R.string.wwo_weather_code_326),
  
  WEATHERCODE_323(
      R.drawable.day323,
      R.drawable.night323,
      R.string.wwo_weather_code_323,
      R.string.wwo_weather_code_323),
  
  WEATHERCODE_320(
      R.drawable.day320,
      R.drawable.night320,
      R.string.wwo_weather_code_320,
      R.string.wwo_weather_code_320),
    
  WEATHERCODE_317(
      R.drawable.day317,
      R.drawable.night317,
      R.string.wwo_weather_code_317,
      R.string.wwo_weather_code_317),
  
  WEATHERCODE_314(
      R.drawable.day314,
      R.drawable.night314,
      R.string.wwo_weather_code_314,
      R.string.wwo_weather_code_314),
  
  WEATHERCODE_311(
      R.drawable.day311,
      R.drawable.night311,
      R.string.wwo_weather_code_311,
      R.string.wwo_weather_code_311),
  
  WEATHERCODE_308(
      R.drawable.day308,
      R.drawable.night308,
      R.string.wwo_weather_code_308,
      R.string.wwo_weather_code_308),
  
  WEATHERCODE_305(
      R.drawable.day305,
      R.drawable.night305,
      R.string.wwo_weather_code_305,
      R.string.wwo_weather_code_305),
    
  WEATHERCODE_302(
      R.drawable.day302,
      R.drawable.night302,
      R.string.wwo_weather_code_302,
      R.string.wwo_weather_code_302),
  
  WEATHERCODE_299(
      R.drawable.day299,
      R.drawable.night299,
      R.string.wwo_weather_code_299,
      R.string.wwo_weather_code_299),
  
  WEATHERCODE_296(
      R.drawable.day296,
      R.drawable.night296,
      R.string.wwo_weather_code_296,
      R.string.wwo_weather_code_296),
  
  WEATHERCODE_293(
      R.drawable.day293,
      R.drawable.night293,
      R.string.wwo_weather_code_293,
      R.string.wwo_weather_code_293),
  
  /**
   * Another gap follows, from 293 to 284. A new code must be inserted at its place in the
   * descending order to keep values() sorted.
   */
  WEATHERCODE_284(
      R.drawable.day284,
      R.drawable.night284,
      R.string.wwo_weather_code_284,
      R.string.wwo_weather_code_284),
    
  WEATHERCODE_281(
      R.drawable.day281,
      R.drawable.night281,
      R.string.wwo_weather_code_281,
      R.string.wwo_weather_code_281),
  
  WEATHERCODE_266(
      R.drawable.day266,
      R.drawable.night266,
      R.string.wwo_weather_code_266,
      R.string.wwo_weather_code_266),
  
  WEATHERCODE_263(
      R.drawable.day263,
      R.drawable.night263,
      R.string.wwo_weather_code_263,
      R.string.wwo_weather_code_263),
  
  WEATHERCODE_260(
      R.drawable.day260,
      R.drawable.night260,
      R.string.wwo_weather_code_260,
      R.string.wwo_weather_code_260),
  
  WEATHERCODE_248(
      R.drawable.day248,
      R.drawable.night248,
      R.string.wwo_weather_code_248,
      R.string.wwo_weather_code_248),
    
  WEATHERCODE_230(
      R.drawable.day230,
      R.drawable.night230,
      R.string.wwo_weather_code_230,
      R.string.wwo_weather_code_230),
  
  WEATHERCODE_227(
      R.drawable.day227,
      R.drawable.night227,
      R.string.wwo_weather_code_227,
      R.string.wwo_weather_code_227),
  
  /**
   * Below 227 the codes are sparse: 200, then 185 down to 176 in steps of three, then 143.
   */
  WEATHERCODE_200(
      R.drawable.day200,
      R.drawable.night200,
      R.string.wwo_weather_code_200,
      R.string.wwo_weather_code_200),
  
  WEATHERCODE_185(
      R.drawable.day185,
      R.drawable.night185,
      R.string.wwo_weather_code_185,
      R.string.wwo_weather_code_185),
  
  WEATHERCODE_182(
      R.drawable.day182,
      R.drawable.night182,
      R.string.wwo_weather_code_182,
      R.string.wwo_weather_code_182),
    
  WEATHERCODE_179(
      R.drawable.day179,
      R.drawable.night179,
      R.string.wwo_weather_code_179,
      R.string.wwo_weather_code_179),
  
  WEATHERCODE_176(
      R.drawable.day176,
      R.drawable.night176,
      R.string.wwo_weather_code_176,
      R.string.wwo_weather_code_176),
  
  WEATHERCODE_143(
      R.drawable.day143,
      R.drawable.night143,
      R.string.wwo_weather_code_143,
      R.string.wwo_weather_code_143),
  
  /**
   * From 122 down to 113 the codes again step by three, closing the list.
   */
  WEATHERCODE_122(
      R.drawable.day122,
      R.drawable.night122,
      R.string.wwo_weather_code_122,
      R.string.wwo_weather_code_122),
    
  WEATHERCODE_119(
      R.drawable.day119,
      R.drawable.night119,
      R.string.wwo_weather_code_119,
      R.string.wwo_weather_code_119),
  
  WEATHERCODE_116(
      R.drawable.day116,
      R.drawable.night116,
      R.string.wwo_weather_code_116,
      R.string.wwo_weather_code_116),
    
  /**
   * This is the only constant with separate day and night description strings. It is also last in
   * declaration order, so its ordinal is 47.
   */
  WEATHERCODE_113(
      R.drawable.day113,
      R.drawable.night113,
      R.string.wwo_weather_code_113_day,
      R.string.wwo_weather_code_113_night);
  
  /**
   * Final fields set once by the constructor, so every constant is immutable. They are ints
   * holding resource ids, so a caller must resolve them through Android resources before display.
   */
  private final int dayIconResId;
  private final int nightIconResId;
  private final int dayDescriptionResId;
  private final int nightDescriptionResId;
  
  /**
   * Parameter order must match the constant list above. Swapping the two icon arguments or the two
   * description arguments would still compile but would silently exchange the day and night
   * resources.
   */
  private WeatherCodeEnum(final int dayIconResId, final int nightIconResId,final int dayDescriptionResId, final int nightDescriptionResId) {
    this.dayIconResId = dayIconResId;
    this.nightIconResId = nightIconResId;
    this.dayDescriptionResId = dayDescriptionResId;
    this.nightDescriptionResId = nightDescriptionResId;
  }
  
  /**
   * The daily forecast parser uses this for every forecast day, whatever the time of day.
   */
  public int dayIconResId() {
    return dayIconResId;
  }
  
  /**
   * This is the night variant of the icon; each constant names its own night drawable, separate
   * from the day one.
   */
  public int nightIconResId() {
    return nightIconResId;
  }

  /**
   * Read by the daily forecast parser together with dayIconResId for each forecast day.
   */
  public int dayDescriptionResId() {
    return dayDescriptionResId;
  }
  
  /**
   * Equal to dayDescriptionResId for every code except 113.
   */
  public int nightDescriptionResId() {
    return nightDescriptionResId;
  }

}
