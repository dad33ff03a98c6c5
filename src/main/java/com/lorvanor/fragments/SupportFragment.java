/*
 * Collects name, company, email, phone and an optional comment from a form. On send, it validates
 * the fields in a fixed order and shows a toast for the first failure only. Otherwise it hands a
 * plain-text summary to an email app through ACTION_SEND, addressed to a fixed support address
 * with a subject from resources.
 */
package com.lorvanor.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tractorapp.tractor.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupportFragment extends Fragment implements View.OnClickListener{
	
	private View rootView;
	Resources res;
	EditText name,firma,email,telefon,comment;
	Button send;
	
	String name_s,firma_s,email_s,phone_s,comment_s;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.support_frag, container, false);
    
    res = getResources();
    
    name=(EditText)rootView.findViewById(R.id.editTextPersonName);
    firma=(EditText)rootView.findViewById(R.id.editTextCompanyName);
    email=(EditText)rootView.findViewById(R.id.editTextEmail);
    telefon=(EditText)rootView.findViewById(R.id.editTextPhone);
    comment=(EditText)rootView.findViewById(R.id.editTextComments);
    
    send=(Button)rootView.findViewById(R.id.sendButton);
    send.setOnClickListener(this);
	
	return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendButton:
			//submit click send
			name_s=name.getText().toString();
			firma_s=firma.getText().toString();
			email_s=email.getText().toString();
			phone_s=telefon.getText().toString();
			comment_s=comment.getText().toString();
		    // Checks stop at the first failure: empty name, empty company, empty email, malformed
		    // email, then empty phone. The comment is never checked, and whitespace-only input
		    // passes because lengths are not trimmed.
		    if(name_s.length()==0){
		    	showToast(res.getString(R.string.string_navn_err));	
		    }else if(firma_s.length() == 0){
		    	showToast(res.getString(R.string.string_frima_err));
		    }else if(email_s.length()==0){
		    	showToast(res.getString(R.string.string_email_err));
		    }else if(!isEmailValid(email_s)){
		    	showToast(res.getString(R.string.string_email_valid_err));
		    }else if(phone_s.length()==0){
		    	showToast(res.getString(R.string.String_err_phone));
		    }else{
		    	//send 
		    	sendEmail();
		    }
			break;

		default:
			break;
		}
		
	}
	
	public void showToast(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
	public static boolean isEmailValid(String email) {
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(email);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
	
	private void sendEmail() {
		String emailaddress="support@firm.example";
		String subject = res.getString(R.string.string_email_subject);
		// Builds one "label: value" line per field, labels taken from resources, each ending in a
		// newline.
		String message = res.getString(R.string.string_navn)+": "+name_s+"\n";
		message+=res.getString(R.string.string_firma)+": "+firma_s+"\n";
		message+=res.getString(R.string.string_email)+": "+email_s+"\n";
		message+=res.getString(R.string.string_telefon)+": "+phone_s+"\n";
		message+=res.getString(R.string.string_comment)+": "+comment_s+"\n";
		
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType("text/plain");

	    // EXTRA_EMAIL must be a String array even for a single recipient.
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailaddress});
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

	    startActivity(emailIntent);
	}
	
}
