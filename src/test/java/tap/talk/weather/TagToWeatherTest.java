package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weather.service.provider.WebWeatherDTO;

@RunWith(RobolectricTestRunner.class)
public class TagToWeatherTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void tagIntentOpensSpeakingAndroidWithTheReportForThePlace() {
		TestSupport.setUnits("2");
		TestSupport.setLocation(40.75, -73.99);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.tagIntent("NOSPONSOR")).setup().get();
		TestSupport.idle();

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SpeakingAndroid.class.getName(), next.getComponent().getClassName());
		WebWeatherDTO w = next.getParcelableExtra("webWeatherDTO");
		assertEquals("New York, New York, United States of America", w.getNearestWeatherStation());
		String report = next.getStringExtra("textToUtter");
		System.out.println(report);
		assertTrue(report.contains("The temperature is 4 degrees"));
		assertEquals(5, next.getParcelableArrayListExtra("dailyForecasts").size());
	}
}
