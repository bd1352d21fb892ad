package oz.ropeskipper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RopeSkipper extends Activity implements SensorEventListener, TextToSpeech.OnInitListener{	
	//members
	private SensorManager sm = null;
	private Sensor sens;

	Boolean canCount = false;
	TextView tvCntr = null;
	TextView tvTmr = null;
	TextView tvClr = null;
	TextView btnExit;
	TextView btnPause;
	TextView btnResume;
	int jumpSense;
	int weight = 70;
	TextToSpeech mTts;
	double clrsCounter = 0;
	long lastJumpTime = 0;
	long timeDiff = 0;
	final int MIN_ACCEL = 7;
	boolean isRecordUpdated = false;
	final long MAX_TIME_PERIOD = 60*60*10*1000; // ten hours
	long counter = 0;
	AudioManager mAudioManager = null;
	int notificationVolume;
	int speechVolume;
	final String clrsStr = " (kcal)";
	double coef = (double)7/600000;
	long runTime = 0;
	final int timeSample = 200;
	Handler handler;
	int lastCalled = 0;
	int countBy;
	int SayEvery;
	boolean isPaused = false;	
	SharedPreferences settings = null;
	SharedPreferences.Editor editor = null;
	boolean shouldCreateNotifcation = true;
	boolean isPopupShown = false;
	public static final int NotificationId = 1978;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ropeskipper);
        AdView adView = (AdView)this.findViewById(R.id.ad2);
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);

        settings = getSharedPreferences(getString(R.string.fileName), MODE_PRIVATE);
	    editor = settings.edit();
	    sm =  (SensorManager) getSystemService(SENSOR_SERVICE);  
        sens = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);        
        jumpSense = settings.getInt("jumpSens", 0);
        countBy = settings.getInt("countBy", CountBy.Jumps);
        SayEvery = settings.getInt("countEvery", 10);
        
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        notificationVolume = settings.getInt("notificationVolume", -1);
        if (notificationVolume == -1)
        	notificationVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, notificationVolume, 0);
        
        speechVolume =  settings.getInt("speechVolume", -1);
        if (speechVolume == -1)
        	speechVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, speechVolume, 0);
            
        mTts = new TextToSpeech(this, this);	   
        tvCntr = (TextView)findViewById(R.id.tvCnt);
        tvCntr.setText(counter + "");
        tvClr = (TextView)findViewById(R.id.tvClr);
        tvClr.setText(String.format("%.1f",clrsCounter) + clrsStr);
        btnPause = (TextView)findViewById(R.id.btnPause);
        btnResume = (TextView)findViewById(R.id.btnResume);  
        btnExit = (TextView)findViewById(R.id.btnExit);
        
        tvTmr = (TextView)findViewById(R.id.tvTmr);
        weight = (int)settings.getFloat("weight", 70);
        this.StartTimer();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        btnExit.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) { WannaExit(); }
		});
        btnPause.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) { Pause(); }
		});
        btnResume.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) { Resume(); }
		});
    }
    
    private void StartTimer()
    {
    	isRecordUpdated = false;
    	handler = new Handler();
        handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				if (isPaused)
					handler.postDelayed(this, timeSample); 
				else		       
				{      
					int seconds = (int) (runTime / 1000); 
					int minutes = seconds / 60;
					seconds = seconds % 60;
					int hours = minutes / 60;
					minutes = minutes % 60;
		            runTime += timeSample; 
		            tvTmr.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
		            
					if (countBy == CountBy.Time && minutes != lastCalled && minutes % SayEvery == 0) 
					{ 
						lastCalled = minutes;
						mTts.speak(minutes + "", TextToSpeech.QUEUE_FLUSH, null); 
					}
		        
					if (runTime > MAX_TIME_PERIOD) 
			            TimeFlowRestart("You've reached the maximal time period of this version...");
					else handler.postDelayed(this, timeSample); 
				}
			}	 
		});     	
    }
    
    private void TimeFlowRestart(String msg) {
    	new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(msg)
		.setNeutralButton("restart", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id)	{ Clear();}
			}
		).show();
    }
    
    private void Clear() { 
    	CreateRecord(false);
    	counter = 0;  
    	clrsCounter = 0;
    	runTime = 0;
    	tvCntr.setText(counter + "");
    	tvClr.setText(String.format("%.1f",clrsCounter) + clrsStr);
    	handler.removeCallbacksAndMessages(null);
    	btnPause.setVisibility(View.VISIBLE);
    	btnExit.setVisibility(View.GONE);
    	btnResume.setVisibility(View.GONE);
    	StartTimer();
    }
    
    private void Pause(){
    	sm.unregisterListener(this);
    	isPaused = true;
    	btnPause.setVisibility(View.GONE);
    	btnExit.setVisibility(View.VISIBLE);
    	btnResume.setVisibility(View.VISIBLE);
    }
    
    private void Resume(){ 
    	sm.registerListener(this, sens, SensorManager.SENSOR_DELAY_GAME);
    	isPaused = false;    
    	btnPause.setVisibility(View.VISIBLE);
    	btnExit.setVisibility(View.GONE);
    	btnResume.setVisibility(View.GONE);
    }
    
    private void Exit(boolean shouldShare) { 
	        	shouldCreateNotifcation = false;
	        	CreateRecord(shouldShare);
	        	finish();
    }
    
    private void CreateRecord(final boolean shouldShare){
    	if (counter > 0 && !isRecordUpdated) {
	    	final Record record = new Record(0, System.currentTimeMillis() - runTime, runTime, counter, clrsCounter, false);
	        final DAL db = new DAL(this);
	    	new Thread(new Runnable()
    		{
				@Override
				public void run() 
				{
					db.AddRecord(record);
			    	PostData(record, shouldShare);
			    	Record r = db.GetLastActivity();
			    	r.IsUpdated = record.IsUpdated;
			    	db.UpdateRecord(r);
			    	db.close();
			    	if (!shouldCreateNotifcation) // only Exit leaves the screen; Clear goes on with a new session
			    		finish();
				}    		
    		}).start();	    	
	    	isRecordUpdated = true;
    	} 	
    }
    
    private void PostData(Record rec, boolean shouldShare) {
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost("https://service.example/ropeskipper/service.aspx");

    	try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    	    nameValuePairs.add(new BasicNameValuePair("action", "createrecord"));
    	    nameValuePairs.add(new BasicNameValuePair("user", "YOUR_SERVICE_USER"));
    	    nameValuePairs.add(new BasicNameValuePair("password", "YOUR_SERVICE_PASSWORD"));
    	    nameValuePairs.add(new BasicNameValuePair("calories", rec.Calories + ""));
    	    nameValuePairs.add(new BasicNameValuePair("jumps", rec.Jumps + ""));
    	    nameValuePairs.add(new BasicNameValuePair("duration", rec.Duration + ""));
    	    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	    String format = s.format(rec.DateCreated);
    	    nameValuePairs.add(new BasicNameValuePair("date", format));
    		settings = getSharedPreferences(getString(R.string.fileName), MODE_PRIVATE);
    		editor = settings.edit();		
    		String userId = settings.getString("userId", "");
    		if (userId == ""){
    			userId = UUID.randomUUID() + "";
    			editor.putString("userId", userId);
    			editor.commit();	
    		} 
    		nameValuePairs.add(new BasicNameValuePair("userid", userId));
    	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

    	    // Execute HTTP Post Request
    	    HttpResponse response = httpclient.execute(httppost);   
    	    String content = EntityUtils.toString(response.getEntity());   
    	    if (content.startsWith("OK")) 
    	    	rec.IsUpdated = true;    
    	    
    	    if (shouldShare){
    	    	Intent intent = new Intent(this, FacebookShare.class);
	    		startActivity(intent);
    	    }
    	} 
    	catch (ClientProtocolException e) {} 
    	catch (IOException e) {}
    }
    
    public String getUsername() {
        AccountManager manager = AccountManager.get(this); 
        Account[] accounts = manager.getAccountsByType("com.google"); 
        List<String> possibleEmails = new ArrayList<String>();

        for (Account account : accounts) {  
          possibleEmails.add(account.name);
        }

        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            String[] parts = possibleEmails.get(0).split("@");
            if(parts.length > 0 && parts[0] != null)
                return parts[0];
            else
                return null;
        }else
            return null;
      }
    
    private void HandleAccelerometer(float[] values){
    	if (!isPaused){
    		int accSum = Math.abs((int)values[0]) + Math.abs((int)values[1]) + Math.abs((int)values[2]);
	    	if ((accSum) > jumpSense){  
	    		canCount = true;
	    		lastJumpTime = System.currentTimeMillis();
	    	}
	    	else if (accSum < MIN_ACCEL && canCount){
	    		canCount = false;
	    		timeDiff = System.currentTimeMillis() - lastJumpTime;
	    		if (timeDiff < 800) {
	    			clrsCounter += coef * timeDiff * weight;
	    			tvClr.setText(String.format("%.1f", clrsCounter) + clrsStr);
	    		}
	    		counter++;  
	        	tvCntr.setText(counter + "");  
	        	int tempCal = (int)clrsCounter;
	        	if (countBy == CountBy.Jumps && counter % SayEvery == 0)
	        		mTts.speak(counter + "", TextToSpeech.QUEUE_FLUSH, null);
	        	else if (countBy == CountBy.Calories && tempCal != lastCalled && tempCal % SayEvery == 0){
	        		lastCalled = tempCal;
	        		mTts.speak(tempCal + "", TextToSpeech.QUEUE_FLUSH, null);
	        	}
	        	else mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, notificationVolume);
	    	}
    	}    	
    }
    
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = mTts.setLanguage(mTts.getLanguage());
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
               if (mTts.setLanguage(Locale.US) == TextToSpeech.LANG_MISSING_DATA) {}
           } 
        } 
    } 
    
    @Override
    public void onDestroy() {
    	CreateRecord(false);
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        sm.unregisterListener(this);
        mAudioManager.unloadSoundEffects();
        super.onDestroy();
    } 
	
	@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	@Override public void onSensorChanged(SensorEvent event) { 
		float[] values = event.values;
		int sensorType = event.sensor.getType();
		switch(sensorType){
	        case Sensor.TYPE_ACCELEROMETER: HandleAccelerometer(values); break;
		}
	}	
	
	@Override protected void onStart() { super.onStart(); sm.registerListener(this, sens, SensorManager.SENSOR_DELAY_GAME);}
	
	@Override protected void onResume() { 
		super.onResume();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(NotificationId);
	}
	
	@Override 
    protected void onPause() {
		if (shouldCreateNotifcation){
			Notification noti = new Notification(R.drawable.icon, getString(R.string.app_name), System.currentTimeMillis());
			Intent intent = new Intent(this, RopeSkipper.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
			CharSequence from = getString(R.string.app_name);
			CharSequence message = getString(R.string.clicktogoback);
			noti.setLatestEventInfo(getApplicationContext(), from, message, pIntent);
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(NotificationId, noti);
		}
        super.onPause();
    }
	
   public boolean onKeyDown(int keyCode, KeyEvent event)  {           
       boolean ret = true;
	   if (keyCode == KeyEvent.KEYCODE_BACK)  
	   {
		   if (!this.isPopupShown)
		   {
			   WannaExit();
			   isPopupShown = true;			   
		   }
	   }
	   else ret = super.onKeyDown(keyCode, event);
       return ret;
   }

   private void WannaExit(){
	   LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
       final View popupView = layoutInflater.inflate(R.layout.popup, null);  
       final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
	       
       TextView finishAndShare = (TextView)popupView.findViewById(R.id.finishAndShare);
       finishAndShare.setOnClickListener(new View.OnClickListener() { 				
			@Override
			public void onClick(View v) { 
				Exit(true);
				popupWindow.dismiss();
				isPopupShown = false;
			}
	   });
       
       TextView finishOnly = (TextView)popupView.findViewById(R.id.finishOnly);
       finishOnly.setOnClickListener(new View.OnClickListener() { 				
		@Override
		public void onClick(View v) { 
			Exit(false);
			popupWindow.dismiss();
			isPopupShown = false;
		}
      });
       
       TextView justStarted = (TextView)popupView.findViewById(R.id.justStarted);
       justStarted.setOnClickListener(new View.OnClickListener() { 				
		@Override
		public void onClick(View v) { 
			popupWindow.dismiss();
			isPopupShown = false;
		}
      });   
       
       popupWindow.showAtLocation((View)this.findViewById(R.id.rpMain), Gravity.CENTER, 0, 0);  
   }
}
