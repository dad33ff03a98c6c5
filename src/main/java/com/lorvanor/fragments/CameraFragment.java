/*
 * Lets the user take a photo with the system camera, write a comment and send both by email
 * together with a street address looked up from the device's position. onCreate reads the location
 * once and starts an address lookup whose result arrives later as a message to GeocoderHandler,
 * which stores it in address. The camera result fills photoPath from the media store and shows the
 * thumbnail. The send button only calls sendEmail when photoPath and the comment are both
 * non-empty, and sendEmail puts the address in the body only if the lookup has produced one.
 */
package com.lorvanor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvanor.tracker.GPSTracker;
import com.lorvanor.tracker.LocationAddress;
import com.tractorapp.tractor.R;

public class CameraFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code matched in onActivityResult, so results of other activities started from this
	 * fragment are ignored.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private ImageView imageView;
	private GPSTracker gps;
	private double latitude,longitude;
	Button send_photo;
	EditText edittext;
	View rootView;
	ImageButton cameraopen;
	/**
	 * Stays empty until a camera result is processed; onClick uses the empty value to refuse
	 * sending.
	 */
	String photoPath="";
	/**
	 * Written by GeocoderHandler: empty before any result and null after a failed lookup, and
	 * sendEmail treats both the same way.
	 */
	String address="";
	Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		res=getActivity().getResources();
		gps = new GPSTracker(getActivity());
		
		// check if GPS enabled		
        if(gps.canGetLocation()){
        	
        	// Position is read once per fragment creation; if no location is available the lookup
        	// never starts, address stays empty and emails go out without it.
        	latitude = gps.getLatitude();
        	longitude = gps.getLongitude();
        	
        	LocationAddress locationAddress = new LocationAddress();
        	// The result comes back as a message to GeocoderHandler rather than as a return value,
        	// so address may still be empty when the user presses send.
        	locationAddress.getAddressFromLocation(latitude, longitude, getActivity(), new GeocoderHandler());
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.camera_fragment, container,
				false);

		imageView = (ImageView) rootView.findViewById(R.id.photocontainer);
        cameraopen=(ImageButton) rootView.findViewById(R.id.camera_icon);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        cameraopen.setOnClickListener(this);
            
        send_photo= (Button) rootView.findViewById(R.id.send_photo_btn);
        send_photo.setOnClickListener(this);
        edittext=(EditText) rootView.findViewById(R.id.text_et);
		return rootView;
	}
	
	

	public void onCameraClick() {
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The result comes back to onActivityResult tagged with CAMERA_REQUEST.
		startActivityForResult(cameraIntent, CAMERA_REQUEST);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == CAMERA_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
			    final String[] imageColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.ORIENTATION};
			    final String imageOrderBy = MediaStore.Images.Media.DATE_ADDED+" ASC";

			    // Rows are sorted by DATE_ADDED ascending, and the loop overwrites photoPath for
			    // every row, so it ends holding the file path of the last, newest image.
			    Cursor imageCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
			            MediaStore.Images.Media.DATE_ADDED, null, imageOrderBy);

			    if (imageCursor != null && imageCursor.moveToFirst()) {
			        do {                    
			            Uri uri = Uri.parse(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			            photoPath = uri.toString();

			        } while (imageCursor.moveToNext());
			    }
			    // Closed whether or not a row was found; an empty result leaves photoPath
			    // unchanged.
			    if (imageCursor != null) imageCursor.close();
				// The preview uses the bitmap in the intent's "data" extra, not the file found by
				// the query.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				imageView.setImageBitmap(photo);
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.camera_icon:
			onCameraClick();
			break;
		case R.id.send_photo_btn:
			// Order of checks: with no photo the photo error wins even if the comment is also
			// empty; the text error shows only when a photo exists but the comment is empty.
			if(photoPath.length()>0 && edittext.getText().toString().length()>0)
			sendEmail();
			else if(photoPath.length()==0)
				Toast.makeText(getActivity(), res.getString(R.string.string_photo_attach_err), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getActivity(), res.getString(R.string.String_text_attach_err), Toast.LENGTH_LONG).show();
					
			break;
		}
		
	}
	 
	private void sendEmail() {
		String emailaddress="photos@mail.example";
		String subject=res.getString(R.string.string_email_subject);
    	
		// With an address the body is header, newline, address, newline, comment label, newline,
		// user text; without one it is only header, newline, user text.
		if (address != null && address.length() > 0) {
			String body=res.getString(R.string.string_emailtop)+ "\n"+address+"\n"+res.getString(R.string.string_comment)+"\n"+edittext.getText().toString();

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");

			emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { emailaddress });
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			Uri myUri = Uri.parse("file://" + photoPath);
			emailIntent.putExtra(Intent.EXTRA_STREAM, myUri);
			startActivity(emailIntent);
			} else {
			String body=res.getString(R.string.string_emailtop)+ "\n"+ edittext.getText().toString();

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");

			emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { emailaddress});
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			Uri myUri = Uri.parse("file://" + photoPath);
			emailIntent.putExtra(Intent.EXTRA_STREAM, myUri);
			startActivity(emailIntent);
	
			}

	}
	
	private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            // A message with what 1 carries the address in its bundle under "address"; any other
            // code sets address to null.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }
            address=locationAddress;
        }
    }

}
