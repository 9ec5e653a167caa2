package tap.talk.weather.db;

/*
 * 
 * Static class performing utility functions using longitude and latitude coordinates.
 * Purpose is to determine if a location lies inside a bounding box.
 *
 */
public class GeoUtil {

	/**
	 * Mean earth radius in meters. findDistance scales the central angle by it, so distances come
	 * out in meters before any conversion.
	 */
	static public final int EARTH_RADIUS = 6371000;	// Measured in meters
	/**
	 * One meter in miles, so 1609 meters is about 1.0 mile. The max-distance query in
	 * TapTalkWeatherDao repeats this factor as a literal, so the two must be changed together.
	 */
	static public final double METERS_TO_MILES_MULTIPLIER = 0.000621371;
	/**
	 * The measure strings are compared with case-sensitive equals(). "Miles" is rejected, and
	 * MAXIMUM_DISTANCE_MEASURE values stored in the database must match these exactly.
	 */
	static public final String DISTANCE_MEASURE_MILES = "MILES";
	static public final String DISTANCE_MEASURE_METERS = "METERS";
	
	//  Computes the distance between two coordinates (WGS84 coordinate system). 
	// 		Latitude and Longitude in decimal degrees
	public static double findDistance(
			double Latitude1, 
			double Longitude1, 
			double Latitude2, 
			double Longitude2, 
			String maximumDistanceMeasure) {
		
		double Latitude1Radians = Math.toRadians(Latitude1);
		double Latitude2Radians = Math.toRadians(Latitude2);
		double DeltaLongitudeRadians = Math.toRadians(Longitude2-Longitude1);
		double d_Meters;
		double actualDistance;
		
		// Spherical law of cosines on a perfect sphere. The same point twice gives acos(1) = 0;
		// rounding can put the sum a little above 1, so it is held at 1.
		d_Meters = EARTH_RADIUS * Math.acos(Math.min(1.0,
				Math.sin(Latitude1Radians) * Math.sin(Latitude2Radians)
				+ Math.cos(Latitude1Radians) * Math.cos(Latitude2Radians) * Math.cos(DeltaLongitudeRadians)
			));
		
		// A null measure throws NullPointerException here, before the IllegalArgumentException
		// branch is reached.
		if (maximumDistanceMeasure.equals(DISTANCE_MEASURE_MILES)) {
			actualDistance = d_Meters * METERS_TO_MILES_MULTIPLIER;
		} else if (maximumDistanceMeasure.equals(DISTANCE_MEASURE_METERS)) {
			actualDistance = d_Meters;
		} else {
			throw new IllegalArgumentException("Invalid Maximum Distance Measure");
		}
		
		return actualDistance;
	}
	
	//  The bounding box is based upon minimum and maximum latitude/longitude coordinates  
	//  where the minimum and maximum latitude/longitude coordinates are determined 
	//  by a center coordinate (latitude and longitude) and the maximum distance 
	//  (and measure) from the center coordinate

	public static boolean isLocationInBoundingBox(
			double currentLatitude,
			double currentLongitude,
			double soundByteLatitude,
			double soundByteLongitude,
			double soundByteMaximumDistance,
			String soundByteMaximumDistanceMeasure
			) {

		// This is only a rectangular degree test, not a true radius test. A point inside the box
		// can still be farther away than the maximum distance.
		boolean result = false;
		
		double boundingBoxLatitudeDegreeBoundary  = getBoundingBoxLatitudeDegreeBoundary(
				soundByteLatitude, 
				soundByteMaximumDistance, 
				soundByteMaximumDistanceMeasure
				);
		
		double boundingBoxLongitudeDegreeBoundary = getBoundingBoxLongitudeDegreeBoundary(
				soundByteLatitude, 
				soundByteMaximumDistance, 
				soundByteMaximumDistanceMeasure
				);
		
		// The comparisons are strict, so a point exactly on an edge is outside. A zero maximum
		// distance gives a zero boundary and matches nothing.
		if (		
				(currentLatitude 	> (soundByteLatitude  - boundingBoxLatitudeDegreeBoundary))
				
				&& (currentLatitude < (soundByteLatitude  + boundingBoxLatitudeDegreeBoundary))
				
				&& (currentLongitude > (soundByteLongitude - boundingBoxLongitudeDegreeBoundary))
				
				&& (currentLongitude < (soundByteLongitude + boundingBoxLongitudeDegreeBoundary))
		) {
			
			result = true;
			
		}
			
		return result;
		
	}
	
	// Each longitude degree is roughly the same size as latitude degree at the equator
	// and changes (gets smaller, with 0 being at the poles) as its latitude degree approaches 90 degrees (i.e. poles).
	
	public static double getLongitudeDegreeSize(
			double latitude, 
			String maximumDistanceMeasure) {
		
		double longitudeDegreeSize = 0.0;
		
		if (maximumDistanceMeasure.equals(DISTANCE_MEASURE_MILES)) {
			// A latitude degree times the cosine of the latitude: about 53.6 miles at 40, 35 at 60
			// and 0 at the poles.
			longitudeDegreeSize = 70.0 * Math.cos(Math.toRadians(latitude));
		} else if (maximumDistanceMeasure.equals(DISTANCE_MEASURE_METERS)) {
			longitudeDegreeSize = 112650.0 * Math.cos(Math.toRadians(latitude));
		} else {
			throw new IllegalArgumentException("Invalid Maximum Distance Measure");
		}
			
		return longitudeDegreeSize;
	}
	
	// Latitude degree size is treated as a constant for every location on the earth.
	//
	// Assume 1 degree of latitude = 70 miles or 112650 meters.
	// Returns 0 for an unknown distance measure.

	public static double getLatitudeDegreeSize(
			double latitude, 
			String maximumDistanceMeasure) {
		
		double latitudeDegreeSize = 0.0;
		
		if (maximumDistanceMeasure.equals(DISTANCE_MEASURE_MILES)) {
			latitudeDegreeSize = 70.0;
		} else if (maximumDistanceMeasure.equals(DISTANCE_MEASURE_METERS)) {
			latitudeDegreeSize = 112650.0;
		} 
			
		return latitudeDegreeSize;
	}
	
	// This function is used to create the latitude boundary of a bounding box, symmetrical
	// about the latitude point passed in, rounded up to whole degrees.
	//
	// The height of the bounding box [(click/tap location) +/- boundingBoxLatitudeDegreeBoundary)] 
	// = (2 * boundingBoxLatitudeDegreeBoundary).

	public static double getBoundingBoxLatitudeDegreeBoundary(
			double latitude, 
			double maximumDistance, 
			String maximumDistanceMeasure) {
		
		double boundingBoxLatitudeDegreeBoundary;
		
		// The result is rounded up to whole degrees, so any positive distance gives at least 1.
		// For example, 100 miles gives ceil(100 / 70) = 2 degrees.
		boundingBoxLatitudeDegreeBoundary = Math.ceil(maximumDistance / getLatitudeDegreeSize(latitude, maximumDistanceMeasure));
		
		return boundingBoxLatitudeDegreeBoundary;
	}
	
	// This function is used to create the longitude boundary of a bounding box, symmetrical
	// about the longitude point, rounded up to whole degrees.
	//
	// Since distances between longitude degrees decrease further away from the equator, a larger
	// boundary is needed there to ensure all points are included in the bounding box.
	//
	// The width of the bounding box [(click/tap location) +/- boundingBoxLongitudeDegreeBoundary)] 
	// = (2 * boundingBoxLongitudeDegreeBoundary).

	public static double getBoundingBoxLongitudeDegreeBoundary(
			double latitude, 
			double maximumDistance, 
			String maximumDistanceMeasure) {
		
		double boundingBoxLongitudeDegreeBoundary;
		
		// At latitude 50, 100 miles gives ceil(100 / 45.0) = 3 degrees. At latitude 70 it gives
		// ceil(100 / 23.9) = 5 degrees.
		boundingBoxLongitudeDegreeBoundary = Math.ceil(maximumDistance / getLongitudeDegreeSize(latitude, maximumDistanceMeasure));
		
		return boundingBoxLongitudeDegreeBoundary;		
	}
	
}
