/*
 * Checks two string helpers of WeatherServiceUtil: cutting a number string at its decimal point,
 * and rewriting an observation time as a long date.
 */
package tap.talk.weather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weather.service.provider.WeatherServiceUtil;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceUtilTest {

	@Test
	public void wholeNumberCutsAtThePointWithoutRounding() {
		assertEquals("12", WeatherServiceUtil.getWholeNumber("12.7"));
		// Cut, not floored: -3.9 gives -3, where Math.floor would give -4.
		assertEquals("-3", WeatherServiceUtil.getWholeNumber("-3.9"));
		assertEquals("8", WeatherServiceUtil.getWholeNumber("8"));
	}

	@Test
	public void observationTimeReadsAsADateWithTwelveForNoonAndMidnight() {
		// 08 loses its leading zero and 12:05 AM stays 12, so the hour runs from 1 to 12.
		assertEquals("Sunday 13 April 2014 8:21 PM",
				WeatherServiceUtil.getObservationDateTime(TestSupport.app(), "2014-04-13 08:21 PM"));
		assertEquals("Wednesday 31 December 2014 12:05 AM",
				WeatherServiceUtil.getObservationDateTime(TestSupport.app(), "2014-12-31 12:05 AM"));
	}
}
