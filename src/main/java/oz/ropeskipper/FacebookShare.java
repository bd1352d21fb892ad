package oz.ropeskipper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class FacebookShare extends Activity
{
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebookshare);
        //Take UserId from shared preference storage
        SharedPreferences sp = getSharedPreferences(getString(R.string.fileName), MODE_PRIVATE);
        // Empty when no userId was stored; the share link is still built with it.
        final String userId=sp.getString("userId","");
        final WebView webView=(WebView)findViewById(R.id.facebooksharewb);
        //Set the web view client to listen.
        webView.setWebViewClient(new WebViewClient()
        {
        	/**
        	 * Log the URL and let the web view load it.
        	 */
        	@Override
        	 public boolean shouldOverrideUrlLoading(WebView view,String url)
        	{
        		//Print a log, to show me.
        		Log.e("fb",url);
        		// False keeps every link inside this WebView instead of opening a browser.
        		return false;
        	}
        	
        	/**
        	 * Close the activity once the post is done.
        	 */
        	@Override
        	public void onPageStarted(WebView view,String url,Bitmap b)
        	{
        		super.onPageStarted(view,url,b);
        		   // Reaching the story page is taken as the post being done, so the activity
        		   // closes; lowercasing makes the match case-insensitive.
        		   if (url.toLowerCase().startsWith("https://m.facebook.com/story.php"))
                   {
        			   fbFinish();
           	}
        		
        	}
        });
        //Set the java script enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        //Add a random unique parameter to the user id.
        String urlStr="http://share.example/RopeSkipper/Default.aspx?userid="+userId+"&c="+UUID.randomUUID();
        try 
        {
			// The whole link is encoded because its ? and & would otherwise be read as parameters
			// of sharer.php. UTF-8 is always available in Java, so the catch does not run.
			webView.loadUrl("https://m.facebook.com/sharer.php?u=" + URLEncoder.encode(urlStr, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
		}
	}
	
	private void fbFinish()
	{
		super.finish();
	}
}
