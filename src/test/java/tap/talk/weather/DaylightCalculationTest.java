/*
 * Checks DaylightCalculation where it is solar noon and solar midnight right now, at one northern
 * and one southern latitude.
 */
package tap.talk.weather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tap.talk.weather.daylight.DaylightCalculation;

public class DaylightCalculationTest {

	@Test
	public void dayWhereItIsSolarNoonAndNightWhereItIsSolarMidnight() {
		double utcHours = (System.currentTimeMillis() % 86400000L) / 3600000.0;
		// The sun moves 15 degrees of longitude an hour, so at 18:00 UTC noon lies at -90 and
		// midnight at 90.
		double noon = (12 - utcHours) * 15;
		double midnight = noon > 0 ? noon - 180 : noon + 180;
		for (double latitude : new double[] { 45, -45 }) {
			assertTrue(new DaylightCalculation(latitude, noon).call());
			assertFalse(new DaylightCalculation(latitude, midnight).call());
		}
	}
}
