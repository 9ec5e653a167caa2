/*
 * Pressing the create button arms NFC foreground dispatch, so the next tag touched comes back to
 * this activity as a new intent, and the code typed in is written to it. mWriteMode links these
 * steps. It turns dispatch back on in onResume and off in onPause, and it is cleared only after a
 * write succeeds, so a failed write leaves the screen waiting for another tag.
 */
package tap.talk.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

/**
 * Writes a sponsor code to the next NFC tag touched, as one NDEF record of the MIME type
 * R.string.tag_mime_type whose payload is the code, the record that MainActivity reads.
 */
public class TagWriterActivity extends Activity {

	NfcAdapter mNfcAdapter;
	PendingIntent mNfcPendingIntent;
	IntentFilter[] mWriteTagFilters;
	/**
	 * True from the button press until the first successful write. While true, dispatch is enabled
	 * whenever the activity is in the foreground.
	 */
	boolean mWriteMode = false;

	EditText mSponsorCode;
	CheckBox chkReadOnly;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tagmaker);
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		mSponsorCode = (EditText) findViewById(R.id.m_sponsorCode);
		chkReadOnly = (CheckBox) findViewById(R.id.chkReadOnly);

		// A tag touched while writing comes back to this instance through onNewIntent.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// ACTION_TAG_DISCOVERED is the most general tag action, so any tag, formatted or not, is
		// sent here.
		mWriteTagFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };

		findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// wait for a tag
				mWriteMode = true;
				mNfcAdapter.enableForegroundDispatch(TagWriterActivity.this, mNfcPendingIntent, mWriteTagFilters, null);
			}
		});

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent upIntent = new Intent(this, MainActivity.class);
			// Goes up to MainActivity, reusing it when it is already on top instead of stacking
			// another copy.
			upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			NavUtils.navigateUpTo(this, upIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWriteMode) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWriteMode) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// onPause has ended the dispatch; onResume starts it again only while still waiting
		if (mWriteMode && tag != null && writeTag(getSponsorCodeAsNdef(), tag)) {
			mWriteMode = false;
		}
	}

	NdefMessage getSponsorCodeAsNdef() {
		byte[] mimeType = getString(R.string.tag_mime_type).getBytes();
		// MainActivity decodes the payload with the platform default charset, as it is encoded here.
		byte[] payload = mSponsorCode.getText().toString().getBytes();
		NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType, new byte[0], payload);
		return new NdefMessage(new NdefRecord[] { record });
	}

	boolean writeTag(NdefMessage message, Tag tag) {
		// Measured once on the serialised message, record headers included, since all of it must
		// fit within getMaxSize.
		int size = message.toByteArray().length;
		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();
				try {
					if (!ndef.isWritable()) {
						toast(R.string.tag_read_only);
						return false;
					}
					if (ndef.getMaxSize() < size) {
						toast(R.string.tag_too_small);
						return false;
					}
					ndef.writeNdefMessage(message);
					// If the box is checked but makeReadOnly returns false, the not-read-only
					// toast is shown and the write still counts as done.
					if (chkReadOnly.isChecked() && ndef.makeReadOnly()) {
						toast(R.string.tag_written_readonly);
					} else {
						toast(R.string.tag_written_not_readonly);
					}
					return true;
				} finally {
					// Runs on every return path above, including the read-only and too-small
					// refusals.
					ndef.close();
				}
			}
			// Reached only for tags without NDEF support. A tag that can be formatted gets the
			// message written while it is formatted, read-only if the box is checked.
			NdefFormatable format = NdefFormatable.get(tag);
			if (format == null) {
				toast(R.string.tag_not_ndef);
				return false;
			}
			try {
				format.connect();
				if (chkReadOnly.isChecked()) {
					format.formatReadOnly(message);
					toast(R.string.tag_written_readonly);
				} else {
					format.format(message);
					toast(R.string.tag_written_not_readonly);
				}
				return true;
			} catch (IOException e) {
				toast(R.string.tag_not_formatted);
				return false;
			}
		} catch (Exception e) {
			toast(R.string.tag_general_error);
			return false;
		}
	}

	private void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
}
