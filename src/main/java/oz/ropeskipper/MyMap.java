/*
 * Shows the map screen: requests a banner ad for its ad view, then wires the Facebook button to
 * open the FacebookLike page.
 */
package oz.ropeskipper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class MyMap extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
       
        //Show Ads by AdMob.
        AdView adView = (AdView)findViewById(R.id.mapAdv);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        
        final Button fbBtn=(Button)findViewById(R.id.facebookButton);
        fbBtn.setOnClickListener(new View.OnClickListener()
        {
		@Override
			public void onClick(View v) 
			{
			// Started for a result with request code 0, as Menu starts its screens; the intent
			// carries no extras.
			Intent myIntent=new Intent(v.getContext(),FacebookLike.class);
			     startActivityForResult(myIntent, 0);
			}
		});
        
	}
}
