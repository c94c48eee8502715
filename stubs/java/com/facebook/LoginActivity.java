package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import rs.galmetra.android.R;

/**
 * Stand-in for the Facebook SDK 3.x (not served): the login that Session starts for a result. Its
 * form sends the e-mail and password to the Graph host's dialog/oauth, and only the access token
 * that the host gives back is the result; a refused login stays on the form with the host's
 * message, and Cancel or Back end it without a token.
 */
public class LoginActivity extends Activity {

	static final String SCOPE = "scope";
	static final String ACCESS_TOKEN = "access_token";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_facebook_login);
		findViewById(R.id.com_facebook_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logIn();
			}
		});
		findViewById(R.id.com_facebook_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void logIn() {
		Bundle params = new Bundle();
		params.putString("email", ((TextView) findViewById(R.id.com_facebook_email)).getText().toString());
		params.putString("password", ((TextView) findViewById(R.id.com_facebook_password)).getText().toString());
		params.putString(SCOPE, getIntent().getStringExtra(SCOPE));
		new RequestAsyncTask(new Request(null, "dialog/oauth", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					Toast.makeText(LoginActivity.this, response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				// Only the token is returned; the SDK's login result also carries the token's
				// expiry and the granted permissions.
				setResult(RESULT_OK, new Intent().putExtra(ACCESS_TOKEN,
						response.getGraphObject().getInnerJSONObject().optString(ACCESS_TOKEN)));
				finish();
			}
		})).execute();
	}
}
