/*
 * Tests TapTalkWeatherDao directly against the Robolectric application. It checks that the weather
 * cache round-trips one row through clear and insert. It checks that getSoundByte prefers a
 * sponsor's own sound byte and otherwise picks the nearest geographic one whose radius covers the
 * point. It checks that a failed sound-byte load leaves later writes kept. Each test opens a new
 * dao and closes it afterwards.
 */
package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tap.talk.weather.db.LatestWeather;
import tap.talk.weather.db.TapTalkWeatherDao;

/** The one-row weather cache and the choice of sound byte. */
@RunWith(RobolectricTestRunner.class)
public class TapTalkWeatherDaoTest {

	private TapTalkWeatherDao dao;

	@Before
	public void setUp() {
		dao = new TapTalkWeatherDao(TestSupport.app()).open();
	}

	@After
	public void tearDown() {
		dao.close();
	}

	/**
	 * Every cached row in these tests has the same place and time (40.75, -73.99 and 1000 ms), so
	 * only the JSON tells rows apart.
	 */
	private static LatestWeather weather(String json) {
		LatestWeather w = new LatestWeather();
		w.setCacheTime(1000L);
		w.setLatitude(40.75);
		w.setLongitude(-73.99);
		w.setJsonWeather(json);
		return w;
	}

	@Test
	public void cacheKeepsOneRowThroughClearThenInsert() {
		dao.insertWeatherCache(weather("{\"first\":1}"));
		// Clearing before inserting keeps a single row; the test checks that the first JSON is
		// gone.
		dao.clearWeatherCache();
		dao.insertWeatherCache(weather("{\"second\":2}"));

		List<LatestWeather> cache = dao.getAllWeatherCache();
		assertEquals(1, cache.size());
		assertEquals("{\"second\":2}", cache.get(0).getJsonWeather());
		assertEquals(1000L, cache.get(0).getCacheTime());
		// Coordinates are compared with a delta of 0, so they must come back exactly as stored.
		assertEquals(40.75, cache.get(0).getLatitude(), 0);
		assertEquals(-73.99, cache.get(0).getLongitude(), 0);
	}

	@Test
	public void soundByteIsTheSponsoredOneElseTheNearestGeoOneWithinItsOwnRadius() throws Exception {
		// the sound-byte stand-in's rows, loaded as a refresh loads them
		String sql;
		try (InputStream in = getClass().getResourceAsStream("/soundbytes.sql")) {
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> inserts = new ArrayList<String>();
		// Only lines that start with INSERT are passed, each line whole as one statement, so every
		// row statement must sit on a single line of soundbytes.sql; schema and comment lines are
		// left out.
		for (String line : sql.split("\n")) {
			if (line.startsWith("INSERT")) {
				inserts.add(line);
			}
		}
		dao.loadNewSoundBytes(inserts.toArray(new String[0]));

		// in Times Square, by a geo sound byte: the sponsor's own still comes first
		assertEquals("Acme Hardware", dao.getSoundByte("ACME", 40.758, -73.9855).getSponsorText());
		// in Central Park: both geo sound bytes reach it, the park's is nearer
		assertEquals("Park Friends", dao.getSoundByte(null, 40.7812, -73.9665).getSponsorText());
		// 2.5 km north of the park, outside its 2000 m, inside Midtown's 10 miles
		assertEquals("Midtown Merchants", dao.getSoundByte("NOBODY", 40.805, -73.96).getSponsorText());
		// outside every radius
		assertNull(dao.getSoundByte(null, 45.0, -100.0));
	}

	@Test
	public void geoSoundByteIsFoundAcrossItsWholeRadiusAwayFromTheEquator() {
		// The row sits at 50.0 and 10.0 with a radius of 100 MILES. At the equator, 2.15 degrees
		// of longitude would be about 149 miles, outside that radius, so the row is found only if
		// the distance narrows longitude by latitude.
		dao.loadNewSoundBytes(new String[] { "INSERT INTO GEO_SOUND_BYTES VALUES (1, 10.0, 50.0, 100, 'MILES', 'en',"
				+ " 'Mainz', '', 'Hello from the Rhine.', NULL, 'Rhine Tours', NULL)" });
		// 2.15 degrees of longitude east at latitude 50 is about 95 miles
		assertEquals("Rhine Tours", dao.getSoundByte(null, 50.0, 12.15).getSponsorText());
	}

	@Test
	public void aLoadThatFailsPartWayEndsItsTransaction() {
		String acme = "INSERT INTO SPONSORED_SOUND_BYTES VALUES (1, 'ACME', 'en', 'Hi.', NULL, 'Acme Hardware', NULL)";
		// Both statements insert the same row; going by the test's name, the second makes the load
		// fail part-way.
		dao.loadNewSoundBytes(new String[] { acme, acme });
		// what is written next is kept
		dao.insertWeatherCache(weather("{}"));
		// Closing and reopening shows the insert was kept: had the failed load left its
		// transaction open, the insert would have been part of it and lost.
		dao.close();
		dao = new TapTalkWeatherDao(TestSupport.app()).open();
		assertEquals(1, dao.getAllWeatherCache().size());
	}
}
