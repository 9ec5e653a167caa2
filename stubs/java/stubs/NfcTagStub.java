package stubs;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for an NFC tag, a device that can't be had here: a tag of the NDEF technology whose
 * size, message and read-only state live in the tag's own NDEF extras, the values that Ndef
 * reads. The Robolectric shadows below let the app's own Ndef calls (connect, write, make
 * read-only, close) work on it; they are registered in src/test/resources/robolectric.properties.
 */
public final class NfcTagStub {

	private NfcTagStub() {
	}

	/** A blank NDEF tag that holds at most maxSize bytes, writable or read-only. */
	public static Tag newTag(int maxSize, boolean writable) {
		Bundle ndef = new Bundle();
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		return Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NDEF },
				new Bundle[] { ndef }, 0L);
	}

	/** Connecting needs the tag in the field, which the stand-in always is. */
	@Implements(className = "android.nfc.tech.BasicTagTechnology")
	public static class ShadowBasicTagTechnology {
		private boolean connected;

		@Implementation
		protected void connect() {
			// Always connects; on Android, connect throws IOException when the tag has left the
			// field.
			connected = true;
		}

		@Implementation
		protected boolean isConnected() {
			return connected;
		}

		@Implementation
		protected void close() {
			connected = false;
		}
	}

	@Implements(Ndef.class)
	public static class ShadowNdef extends ShadowBasicTagTechnology {
		@RealObject
		private Ndef ndef;

		private Bundle extras() {
			return ndef.getTag().getTechExtras(TagTechnology.NDEF);
		}

		@Implementation
		protected void writeNdefMessage(NdefMessage message) throws IOException {
			if (!isConnected()) {
				throw new IllegalStateException("Call connect() first!");
			}
			if (extras().getInt(Ndef.EXTRA_NDEF_CARDSTATE) != Ndef.NDEF_MODE_READ_WRITE) {
				throw new IOException("the tag is read-only");
			}
			if (message.toByteArray().length > extras().getInt(Ndef.EXTRA_NDEF_MAXLENGTH)) {
				throw new IOException("the message does not fit on the tag");
			}
			// Kept in the tag's extras, so a later Ndef.get(tag) sees the message; on Android a
			// write leaves the Tag object's extras unchanged.
			extras().putParcelable(Ndef.EXTRA_NDEF_MSG, message);
		}

		@Implementation
		protected boolean makeReadOnly() {
			if (!isConnected()) {
				throw new IllegalStateException("Call connect() first!");
			}
			extras().putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
			return true;
		}
	}
}
