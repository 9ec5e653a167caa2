/*
 * call takes the current clock time at the fixed place, works out the sun's altitude and compares
 * it with the sunrise threshold. solarAltitude goes from days since J2000 to the sun's ecliptic
 * longitude, then to right ascension and declination, and finally to the local hour angle and the
 * altitude.
 */
package tap.talk.weather.daylight;

import java.util.concurrent.Callable;

/**
 * Works out whether the sun is up now at a latitude and longitude, from the sun's position
 * (the low-precision formulas of the Astronomical Almanac, good to about a hundredth of a
 * degree). The sun counts as up while its centre is above -0.833 degrees, which allows for
 * refraction and the sun's radius, as sunrise and sunset tables do.
 */
public class DaylightCalculation implements Callable<Boolean> {

	static final double SUNRISE_ALTITUDE = -0.833;

	private final double latitude;
	/**
	 * East-positive, since it is added to Greenwich sidereal time, so west longitudes are
	 * negative.
	 */
	private final double longitude;

	public DaylightCalculation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public Boolean call() {
		return Boolean.valueOf(solarAltitude(System.currentTimeMillis()) > SUNRISE_ALTITUDE);
	}

	/** The sun's altitude in degrees above the horizon at the given time. */
	private double solarAltitude(long timeMillis) {
		// days since the epoch J2000.0 (2000-01-01 12:00 UT)
		double n = timeMillis / 86400000.0 + 2440587.5 - 2451545.0;
		double meanLongitude = 280.460 + 0.9856474 * n;
		double meanAnomaly = Math.toRadians(357.528 + 0.9856003 * n);
		double eclipticLongitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(meanAnomaly)
				+ 0.020 * Math.sin(2 * meanAnomaly));
		double obliquity = Math.toRadians(23.439 - 0.0000004 * n);

		double rightAscension = Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude),
				Math.cos(eclipticLongitude));
		double declination = Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude));

		// Greenwich mean sidereal time in degrees, then the sun's local hour angle
		double siderealTime = 280.46061837 + 360.98564736629 * n;
		// For example, at longitude 0 at the moment the sun crosses the meridian, sidereal time
		// equals right ascension, the hour angle is 0 and its cosine is 1, giving the day's
		// highest altitude. Angles are never reduced to 0-360, because only their sine and cosine
		// are used.
		double hourAngle = Math.toRadians(siderealTime + longitude) - rightAscension;

		double lat = Math.toRadians(latitude);
		double sinAltitude = Math.sin(lat) * Math.sin(declination)
				+ Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle);
		return Math.toDegrees(Math.asin(sinAltitude));
	}
}
