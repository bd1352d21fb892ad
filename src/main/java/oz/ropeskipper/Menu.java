package oz.ropeskipper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Main screen. Saves the system and media volumes on creation and restores them when leaving
 * through Exit or the back key.
 */
public class Menu extends Activity
{
	//Define Global Parameters and UI Controls.
	Button startBtn=null;
	Button settingsBtn=null;
	Button aboutBtn=null;
	Button exitBtn=null;
	Button histBtn=null;
	Button mapBtn=null;
	AudioManager mAudioManager=null;
	AdView adView=null;
	SharedPreferences settings=null;
	SharedPreferences.Editor editor=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		adView = (AdView)findViewById(R.id.ad);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        //get all the buttons.
		startBtn=(Button)findViewById(R.id.Start);
		settingsBtn=(Button)findViewById(R.id.Settings);
		histBtn=(Button)findViewById(R.id.history);
		aboutBtn=(Button)findViewById(R.id.About);
		exitBtn=(Button)findViewById(R.id.Exit);
		mapBtn=(Button)findViewById(R.id.map);
		//Save the default values of settings and volume.
		settings=getSharedPreferences(getString(R.string.fileName), MODE_PRIVATE);
		editor=settings.edit();
		//Wait to click on Start button.
		startBtn.setOnClickListener(new View.OnClickListener() 
		{
		@Override
			public void onClick(View v) 
			{
				//Start a new instance of RopeSkipper activity.
				Intent myIntent = new Intent(v.getContext(),RopeSkipper.class);
				// These flags bring an existing RopeSkipper back to the top instead of stacking a
				// second one; startActivityIfNeeded starts nothing when no new instance is needed.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityIfNeeded(myIntent, 0);
			}
		});
	
		//Wait to click on Settings button.
		settingsBtn.setOnClickListener(new View.OnClickListener() 
		{
		@Override
			public void onClick(View v) 
			{
				//Start the Settings activity.
				Intent myIntent = new Intent(v.getContext(),Settings.class);
				startActivityForResult(myIntent, 0);
			}
		});
		
		//Wait to click on History button.
		histBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
				public void onClick(View v) 
				{
					//Start the History activity.
					Intent myIntent = new Intent(v.getContext(),History.class);
					startActivityForResult(myIntent, 0);
				}
			});
		
		//Wait to click on About button.
		aboutBtn.setOnClickListener(new View.OnClickListener() 
		{
		@Override
			public void onClick(View v) 
			{
				//Start the About activity.
				Intent myIntent = new Intent(v.getContext(),About.class);
				startActivityForResult(myIntent, 0);
			}
		});
		
		//Wait to click on Map button.
		mapBtn.setOnClickListener(new View.OnClickListener() 
		{
		@Override
			public void onClick(View v) 
			{
				//Start the map activity.
				Intent myIntent = new Intent(v.getContext(),MyMap.class);
				startActivityForResult(myIntent, 0);
			}
		});
		
		
		//Wait to click on Exit button.
		exitBtn.setOnClickListener(new View.OnClickListener() 
		{
		@Override
			public void onClick(View v) 
			{
				Exit();
			}
		});
	// Runs on every creation, so the saved volumes are always the ones current when this screen
	// was last created.
	HandleSettings();
	}
	
	private void HandleSettings()
	{
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		//Handle the system volume.
		int currNotVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		editor.putInt("prevNotVolume", currNotVolume);
		int currMediaVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		editor.putInt("prevMediaVolume", currMediaVolume);
		//Set default values to all the settings.
		int jumpSens=settings.getInt("jumpSens",-1);
		// -1 marks a missing value; 25 is written only then.
		if(jumpSens==-1)
			editor.putInt("jumpSens",25);
		// Each key is written back with its stored value, or the default when absent, so user
		// choices survive and the defaults become stored.
		editor.putInt("weightBy", settings.getInt("weightBy", CountBy.Lbs));
		editor.putFloat("weight", settings.getFloat("weight", 70));
		editor.putInt("countBy",settings.getInt("countBy", CountBy.Jumps));
		editor.putInt("countEvery",settings.getInt("countEvery", 10));
		editor.commit(); 
	}
	
	private void Exit()
	{
		int prevNotVolume=settings.getInt("prevNotVolume",-1);
		// -1 means no volume was saved; only a saved level is restored, and flags 0 shows no
		// volume UI.
		if(prevNotVolume>-1)
			mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, prevNotVolume, 0);
		int prevMediaVolume=settings.getInt("prevMediaVolume",-1);
		if(prevMediaVolume>-1)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prevMediaVolume, 0);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res;
		switch (keyCode)
		{
			// Back goes through Exit so the volumes are restored before finishing.
			case KeyEvent.KEYCODE_BACK:
				Exit();
				res=true;
				break;
			default:
				res=super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//Cancel the notification.
		NotificationManager mgr=(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancel only removes a notification that was posted with this same id.
		mgr.cancel(RopeSkipper.NotificationId);
	}
}
