/*
 * A plain mutable holder with one getter and setter per column and no checks, so fields stay zero
 * or null until set.
 */
package tap.talk.weather.db;

/**
 * One row of the weather cache: the JSON weather fetched for a place and when it was fetched.
 * TapTalkWeatherDao reads and writes it in WEATHER_CACHE.
 */
public class LatestWeather {

	private long id;
	private long cacheTime;
	private double latitude;
	private double longitude;
	private String jsonWeather;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getCacheTime() {
		return cacheTime;
	}
	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getJsonWeather() {
		return jsonWeather;
	}
	public void setJsonWeather(String jsonWeather) {
		this.jsonWeather = jsonWeather;
	}

}
