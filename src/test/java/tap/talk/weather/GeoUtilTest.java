/*
 * Checks GeoUtil's distance in both named measures and the whole-degree bounding box it builds
 * around a point.
 */
package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tap.talk.weather.db.GeoUtil;

public class GeoUtilTest {

	@Test
	public void distanceComesInTheMeasureAskedFor() {
		// New York to London
		assertEquals(3461, GeoUtil.findDistance(40.7128, -74.006, 51.5072, -0.1276, "MILES"), 5);
		assertEquals(5570000, GeoUtil.findDistance(40.7128, -74.006, 51.5072, -0.1276, "METERS"), 5000);
		assertEquals(0, GeoUtil.findDistance(40.7128, -74.006, 40.7128, -74.006, "MILES"), 0.001);
	}

	@Test(expected = IllegalArgumentException.class)
	public void distanceRejectsAnUnknownMeasure() {
		// The measure name is matched exactly, so "Miles" is rejected though "MILES" is accepted.
		GeoUtil.findDistance(40.7128, -74.006, 51.5072, -0.1276, "Miles");
	}

	@Test
	public void boundingBoxIsRoundedUpToWholeDegreesAndWidensTowardThePoles() {
		assertEquals(2, GeoUtil.getBoundingBoxLatitudeDegreeBoundary(45, 100, "MILES"), 0);
		assertEquals(2, GeoUtil.getBoundingBoxLongitudeDegreeBoundary(30, 100, "MILES"), 0);
		// At latitude 70 a degree of longitude spans about 24 miles, so 100 miles is about 4.2
		// degrees, which rounds up to 5.
		assertEquals(5, GeoUtil.getBoundingBoxLongitudeDegreeBoundary(70, 100, "MILES"), 0);
		assertEquals(2, GeoUtil.getBoundingBoxLongitudeDegreeBoundary(50, 88514, "METERS"), 0);

		// 10 miles rounds up to a one-degree margin, so a point nearly a degree away in both
		// directions is still inside.
		assertTrue(GeoUtil.isLocationInBoundingBox(40.9, -73.1, 40.0, -74.0, 10, "MILES"));
		// the edges are outside
		assertFalse(GeoUtil.isLocationInBoundingBox(41.0, -74.0, 40.0, -74.0, 10, "MILES"));
	}
}
