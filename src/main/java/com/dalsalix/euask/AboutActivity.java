/*
 * Shows the about screen: onCreate hides the title bar, inflates the layout and fills the version
 * label with a string resource followed by the version name from Utils. Taps are routed through
 * onClick by view id, and onCreate gives this listener only to the caption, whose tap closes the
 * screen.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsalix.things.Utils;

public class AboutActivity extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		

		TextView textVersion = (TextView)findViewById(R.id.text_a_version);
		// The prefix resource is joined directly to the version name, so any spacing between them
		// must be part of that string.
		textVersion.setText(getResources().getString(R.string.text_version)+Utils.getVersionName(this));
		
		findViewById(R.id.text_about_caption).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.relativeL_a_homepage:
		{
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(EuConst.URL_MOBILEHOME));
			startActivity(intent);      
		}
			break;
		case R.id.relativeL_a_facebook:
		{
			String uri = "fb://page/YOUR_PAGE_ID";
			// When the helper returns false, the Facebook page is opened as a web URL instead.
			if(!Utils.OpenFacebookApp(this,uri))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(EuConst.URL_FACEBOOK));
				startActivity(intent); 
			}
		}
			break;
		case R.id.relativeL_a_twitter:
		{
			if(!Utils.OpenTwitterApp(this, EuConst.URL_TWITTER))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(EuConst.URL_TWITTER));
				startActivity(intent); 
			}
		}
			break;
			
		case R.id.text_about_caption:
			finish();
			break;
			
		default:
			break;
		}
	}

}
