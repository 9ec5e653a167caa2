/*
 * Launches MainActivity with the action, category and component the launcher uses, runs it through
 * the full lifecycle and makes it visible. It then checks that the picture and the action bar are
 * shown.
 */
package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: MainActivity opened as Android's launcher opens it (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void launcherOpensMainLayout() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(TestSupport.app(), MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();

		View image = main.findViewById(R.id.tap_jpg);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(main.getActionBar().isShowing());
		// Printed, not asserted: the action bar title and the text of the second view under the
		// picture's parent, which is taken to be a TextView.
		System.out.println("MainActivity shows: " + main.getActionBar().getTitle() + " | "
				+ ((TextView) ((android.view.ViewGroup) image.getParent()).getChildAt(1)).getText());
	}
}
