/*
 * Edits the values kept in the preferences file named by R.string.fileName: jump sensitivity, two
 * volume levels, body weight with its unit, and the counting mode with its interval. onCreate
 * fills each control from the stored value or a default, and onPause writes every control back in
 * one commit. The weight field of the class always holds kg, and ShowWeight and ReadWeight convert
 * to and from the unit on screen.
 */
package oz.ropeskipper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the settings that Menu and RopeSkipper read and saves them when the screen is left.
 * The weight is stored in kg and shown in the chosen unit.
 */
public class Settings extends Activity
{
	/**
	 * Kilograms to pounds, so the default 70 kg shows as 70*2.20462=154.3 lbs.
	 */
	static final float LbsPerKg=2.20462f;
	SharedPreferences settings=null;
	SeekBar sensBar=null;
	SeekBar jumpBar=null;
	SeekBar speechBar=null;
	RadioGroup countingGroup=null;
	EditText weightTxt=null;
	EditText counterTxt=null;
	TextView unitsTxt=null;
	/**
	 * Always in kg, whatever unit is shown; weightBy picks the unit on screen, and shownWeight is
	 * the exact text last written to the field.
	 */
	float weight;
	int weightBy;
	String shownWeight;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		settings=getSharedPreferences(getString(R.string.fileName), MODE_PRIVATE);
		AudioManager audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
		sensBar=(SeekBar)findViewById(R.id.sensBar);
		sensBar.setProgress(settings.getInt("jumpSens", 25));
		// The jump bar is scaled to the system stream and the speech bar to the music stream, each
		// with its own maximum.
		jumpBar=VolumeBar(R.id.jumpBar, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), "notificationVolume");
		speechBar=VolumeBar(R.id.speechBar, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), "speechVolume");
		//The weight field follows the chosen unit.
		weight=settings.getFloat("weight", 70);
		weightBy=settings.getInt("weightBy", CountBy.Lbs);
		weightTxt=(EditText)findViewById(R.id.weightTxt);
		RadioGroup weightGroup=(RadioGroup)findViewById(R.id.weightGroup);
		weightGroup.check(weightBy==CountBy.Kg ? R.id.weightKg : R.id.weightLbs);
		ShowWeight();
		weightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// This runs before weightBy changes, so the typed number is taken in the old unit:
				// 220.46 typed in lbs becomes 100 kg and then shows as 100.0.
				ReadWeight();
				weightBy=checkedId==R.id.weightKg ? CountBy.Kg : CountBy.Lbs;
				ShowWeight();
			}
		});
		//The count and its unit.
		counterTxt=(EditText)findViewById(R.id.counterTxt);
		counterTxt.setText(settings.getInt("countEvery", 10) + "");
		unitsTxt=(TextView)findViewById(R.id.Units);
		countingGroup=(RadioGroup)findViewById(R.id.countingGroup);
		int countBy=settings.getInt("countBy", CountBy.Jumps);
		countingGroup.check(countBy==CountBy.Calories ? R.id.calRd : countBy==CountBy.Time ? R.id.timeRd : R.id.jmpRd);
		ShowUnits();
		countingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) { ShowUnits(); }
		});
	}

	/**
	 * A volume bar runs from 0 to the stream's maximum and starts at the stored level, or at the
	 * maximum when none is stored.
	 */
	private SeekBar VolumeBar(int id, int max, String key)
	{
		SeekBar bar=(SeekBar)findViewById(id);
		bar.setMax(max);
		bar.setProgress(settings.getInt(key, max));
		return bar;
	}

	private int ChosenCountBy()
	{
		int checked=countingGroup.getCheckedRadioButtonId();
		return checked==R.id.calRd ? CountBy.Calories : checked==R.id.timeRd ? CountBy.Time : CountBy.Jumps;
	}

	private void ShowUnits()
	{
		int countBy=ChosenCountBy();
		unitsTxt.setText(countBy==CountBy.Calories ? "kcal" : countBy==CountBy.Time ? "minutes" : "jumps");
	}

	private void ShowWeight()
	{
		// Locale.US keeps a decimal point, which Double.parseDouble in Positive can read back; one
		// decimal is shown.
		shownWeight=String.format(Locale.US, "%.1f", weightBy==CountBy.Lbs ? weight*LbsPerKg : weight);
		weightTxt.setText(shownWeight);
	}

	/**
	 * Takes a changed, positive weight from the field in the shown unit; anything else keeps the
	 * stored weight.
	 */
	private void ReadWeight()
	{
		String text=weightTxt.getText().toString();
		float value=(float)Positive(text);
		// An untouched field is not read back, since rounding would drift: 154.3 lbs read back is
		// 69.99 kg, not the stored 70.
		if(value>0 && !text.equals(shownWeight))
			weight=weightBy==CountBy.Lbs ? value/LbsPerKg : value;
	}

	/**
	 * The field's number, or 0 when it is empty, not a number or not positive.
	 */
	private static double Positive(String text)
	{
		try
		{
			// Negative numbers are clamped to 0, so callers treat them like empty or unreadable
			// text.
			return Math.max(0, Double.parseDouble(text.trim()));
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// A weight typed without switching the unit is picked up only here.
		ReadWeight();
		SharedPreferences.Editor editor=settings.edit();
		editor.putInt("jumpSens", sensBar.getProgress());
		editor.putInt("notificationVolume", jumpBar.getProgress());
		editor.putInt("speechVolume", speechBar.getProgress());
		editor.putInt("weightBy", weightBy);
		editor.putFloat("weight", weight);
		editor.putInt("countBy", ChosenCountBy());
		// The cast truncates, so 2.7 stores 2 and 0.5 stores nothing; a result of 0 keeps the
		// stored interval.
		int countEvery=(int)Positive(counterTxt.getText().toString());
		if(countEvery>0)
			editor.putInt("countEvery", countEvery);
		// commit writes before it returns, so the values are stored by the time onPause ends.
		editor.commit();
	}
}
