/*
 * Shows the about screen: loads a banner ad, then fills the text view from the about string
 * resource.
 */
package oz.ropeskipper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class About extends Activity
{	
	TextView txt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		//Add Ad by AdMob
		AdView adView = (AdView)findViewById(R.id.ad3);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        //Fill the text view.
		txt=(TextView)findViewById(R.id.aboutText);
		// The about pattern's placeholders take the version string, then the email string, in that
		// order.
		txt.setText(String.format(getString(R.string.aboutText),getString(R.string.versionCode),getString(R.string.emailAddr)));
	}
}
