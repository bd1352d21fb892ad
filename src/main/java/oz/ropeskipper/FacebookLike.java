/*
 * Shows a WebView, enabling JavaScript before loading a fixed mobile Facebook page, so the page's
 * scripts run from the first load.
 */
package oz.ropeskipper;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class FacebookLike extends Activity
{
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebookshare);
        final WebView webView=(WebView)findViewById(R.id.facebooksharewb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://m.facebook.com/ExamplePage");
	}
}
