/*
 * Checks TagWriterActivity end to end. write() types a sponsor code, sets the read-only box and
 * presses Create. It then delivers a tag the way the foreground dispatch would, through the
 * PendingIntent the activity registered, and returns the toast shown. Tags come from
 * NfcTagStub.newTag, whose size and writable state decide the outcome. The tests read the written
 * message back from the tag.
 */
package tap.talk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import stubs.NfcTagStub;

@RunWith(RobolectricTestRunner.class)
public class TagWriterActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** Types the code, presses Create and touches the tag, as the foreground dispatch delivers it. */
	private static String write(String code, boolean readOnly, Tag tag) throws Exception {
		// A new activity for each write, so nothing from an earlier tag carries over.
		ActivityController<TagWriterActivity> controller = Robolectric.buildActivity(TagWriterActivity.class).setup();
		TagWriterActivity writer = controller.get();
		((EditText) writer.findViewById(R.id.m_sponsorCode)).setText(code);
		((CheckBox) writer.findViewById(R.id.chkReadOnly)).setChecked(readOnly);
		// Pressing Create is what enables the foreground dispatch checked below.
		writer.findViewById(R.id.btnCreate).performClick();

		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(writer));
		assertSame(writer, nfc.getEnabledActivity());
		// The registered PendingIntent is sent with the tag as a fill-in. What it starts is read
		// back and given to onNewIntent, the route a tag takes to a resumed activity under
		// foreground dispatch.
		nfc.getIntent().send(writer, 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		Intent dispatched = shadowOf(writer).getNextStartedActivity();
		controller.newIntent(dispatched);
		return TestSupport.latestToast();
	}

	@Test
	public void writesTheSponsorCodeThatMainActivityReadsBack() throws Exception {
		Tag tag = NfcTagStub.newTag(256, true);
		assertEquals(TestSupport.app().getString(R.string.tag_written_not_readonly), write("ACME", false, tag));

		Ndef ndef = Ndef.get(tag);
		// Written without the read-only box, the tag stays writable.
		assertTrue(ndef.isWritable());
		NdefRecord record = ndef.getCachedNdefMessage().getRecords()[0];
		assertEquals(TestSupport.app().getString(R.string.tag_mime_type), record.toMimeType());

		Intent tagIntent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { ndef.getCachedNdefMessage() });
		// create() alone, so onResume and onNewIntent don't run; getNdefMessages is called
		// directly on the hand-made intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		// The payload is exactly the sponsor code's bytes as the writer put them.
		assertEquals("ACME", new String(main.getNdefMessages(tagIntent)[0].getRecords()[0].getPayload()));
	}

	@Test
	public void makesTheTagReadOnlyOnlyWhenChecked() throws Exception {
		Tag tag = NfcTagStub.newTag(256, true);
		assertEquals(TestSupport.app().getString(R.string.tag_written_readonly), write("CAFE42", true, tag));
		// A new Ndef.get reads the tag's read-only state after the write.
		assertFalse(Ndef.get(tag).isWritable());
		assertEquals("CAFE42", new String(Ndef.get(tag).getCachedNdefMessage().getRecords()[0].getPayload()));
	}

	@Test
	public void reportsATagTooSmallOrReadOnlyAndLeavesItBlank() throws Exception {
		// 8 bytes can't hold the record: its short header alone is 3 bytes, the payload 4, and any
		// MIME type in type/subtype form at least 3 more.
		Tag small = NfcTagStub.newTag(8, true);
		assertEquals(TestSupport.app().getString(R.string.tag_too_small), write("ACME", false, small));
		// Nothing was written, so the tag has no message.
		assertNull(Ndef.get(small).getCachedNdefMessage());

		// The right size, but read-only from the start.
		Tag locked = NfcTagStub.newTag(256, false);
		assertEquals(TestSupport.app().getString(R.string.tag_read_only), write("ACME", false, locked));
		assertNull(Ndef.get(locked).getCachedNdefMessage());
	}
}
