/*
 * Tests the support form and the camera report with the platform's outside pieces replaced: a
 * Geocoder shadow that knows one place, a media store provider with two photos, a preset last
 * known GPS fix, and a camera result handed back by the test. The support tests check one error
 * toast per missing or bad field and then the mail intent. The camera test walks from no photo, to
 * a photo without text, to the sent intent with text, address and attachment.
 */
package com.tractorapp.tractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = SupportCameraTest.GeocoderInAarhus.class)
public class SupportCameraTest extends AppTest {

	/** The host's geocoder: one address, for the place the test puts the phone. */
	@Implements(Geocoder.class)
	public static class GeocoderInAarhus {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Exact comparison: only the coordinates the camera test sets get an address; any
			// other place gets an empty list and no address.
			if (latitude != 56.15 || longitude != 10.2)
				return Arrays.asList();
			Address address = new Address(Locale.getDefault());
			// Two lines, which LocationAddress joins with a newline, as they appear in the sent
			// text.
			address.setAddressLine(0, "Vestergade 1");
			address.setAddressLine(1, "8000 Aarhus C");
			return Arrays.asList(address);
		}
	}

	/** The host's media store: two photos, oldest first as the query asks. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Answers every query alike; the values fill the caller's columns by position, so they
			// assume the path first and two numeric columns after it.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { "/sdcard/DCIM/old.jpg", 100, 0 });
			cursor.addRow(new Object[] { "/sdcard/DCIM/new.jpg", 200, 0 });
			// The camera test expects this last row, the newest photo, as the attachment.
			return cursor;
		}

		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Each tap settles, so the toast or intent from the send is in place when this returns.
	 */
	void fillSupport(String name, String firm, String email, String phone) throws InterruptedException {
		tap("@editTextPersonName=" + name);
		tap("@editTextCompanyName=" + firm);
		tap("@editTextEmail=" + email);
		tap("@editTextPhone=" + phone);
		tap("@sendButton");
	}

	@Test
	public void supportFormToastsInOrder() throws Exception {
		tap("Support");
		// Each form fills one more field than the last, so the toasts show the order the checks
		// run: name, firm, email present, email valid, phone.
		String[][] forms = { { "", "", "", "" }, { "Hans", "", "", "" }, { "Hans", "Gården", "", "" },
				{ "Hans", "Gården", "hans@", "" }, { "Hans", "Gården", "hans@gaarden.dk", "" } };
		int[] errors = { R.string.string_navn_err, R.string.string_frima_err, R.string.string_email_err,
				R.string.string_email_valid_err, R.string.String_err_phone };
		for (int i = 0; i < forms.length; i++) {
			fillSupport(forms[i][0], forms[i][1], forms[i][2], forms[i][3]);
			assertEquals(dashboard.getString(errors[i]), ShadowToast.getTextOfLatestToast());
		}
		// No invalid form may start the mail.
		assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void supportFormSendsTheMessage() throws Exception {
		tap("Support");
		// Typed first because fillSupport ends by pressing send.
		tap("@editTextComments=Tak for appen");
		fillSupport("Hans", "Gården", "hans@gaarden.dk", "12345678");
		Intent sent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("support@firm.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Besked fra traktor-appen", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Navn: Hans\nFirma: Gården\nE-mail: hans@gaarden.dk\nTelefon: 12345678\nKommentar: Tak for appen\n",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cameraPhotoIsSentWithTextAddressAndAttachment() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(56.15);
		here.setLongitude(10.2);
		// Set before the camera tab opens, since GPSTracker reads the last fix only when it is
		// constructed.
		shadowOf((LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Registered under the media store authority so the camera screen's photo query reaches
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		tap("Kamera");
		for (int i = 0; i < 50; i++) { // the address comes from a thread of its own
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		tap("@send_photo_btn");
		// Without a photo, the photo error comes first.
		assertEquals(dashboard.getString(R.string.string_photo_attach_err), ShadowToast.getTextOfLatestToast());

		tap("@camera_icon");
		Intent capture = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap thumbnail = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		// Hands back the thumbnail under the data extra, as a camera app's result would carry it.
		shadowOf(dashboard).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		shadowOf(Looper.getMainLooper()).idle();
		ImageView photo = (ImageView) shown().getView().findViewById(R.id.photocontainer);
		// The same Bitmap instance, not a copy.
		assertSame(thumbnail, ((BitmapDrawable) photo.getDrawable()).getBitmap());

		tap("@send_photo_btn");
		// With a photo but no text, the text error follows.
		assertEquals(dashboard.getString(R.string.String_text_attach_err), ShadowToast.getTextOfLatestToast());

		tap("@text_et=Jord på vejen");
		tap("@send_photo_btn");
		Intent sent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("photos@mail.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Foto fra traktor-appen\nVestergade 1\n8000 Aarhus C\nKommentar\nJord på vejen",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///sdcard/DCIM/new.jpg"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
