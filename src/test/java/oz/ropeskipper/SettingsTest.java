/*
 * Checks that Settings shows what Menu stored and saves changes when paused. It also checks that
 * stored numbers survive when the fields hold nothing usable, and that the workout screen then
 * speaks by calories or by minutes as chosen. Each test builds Menu first so the defaults exist,
 * then a resumed Settings screen.
 */
package oz.ropeskipper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	AudioManager audio;
	ActivityController<Settings> controller;
	Settings settings;

	@Before
	public void setUp()
	{
		RopeSkipperTest.addAccelerometer();
		audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		Robolectric.buildActivity(Menu.class).setup();
		controller = Robolectric.buildActivity(Settings.class).setup();
		settings = controller.get();
	}

	private String text(int id)
	{
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private void type(int id, String text)
	{
		((EditText) settings.findViewById(id)).setText(text);
	}

	private SeekBar bar(int id)
	{
		return (SeekBar) settings.findViewById(id);
	}

	@Test
	public void showsStoredValuesAndSavesChangedOnes()
	{
		assertEquals(25, bar(R.id.sensBar).getProgress());
		int maxSystem = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		assertEquals(maxSystem, bar(R.id.jumpBar).getMax());
		assertEquals(maxSystem, bar(R.id.jumpBar).getProgress());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar(R.id.speechBar).getProgress());
		assertTrue(((RadioButton) settings.findViewById(R.id.weightLbs)).isChecked());
		assertEquals("154.3", text(R.id.weightTxt)); // 70 kg in lbs
		assertTrue(((RadioButton) settings.findViewById(R.id.jmpRd)).isChecked());
		assertEquals("10", text(R.id.counterTxt));
		assertEquals("jumps", text(R.id.Units));

		bar(R.id.sensBar).setProgress(30);
		bar(R.id.speechBar).setProgress(3);
		// Typed in lbs; switching to kg reads it first, giving 220.46/2.20462 = 99.9995 kg, shown
		// as 100.0.
		type(R.id.weightTxt, "220.46");
		settings.findViewById(R.id.weightKg).performClick();
		assertEquals("100.0", text(R.id.weightTxt));
		settings.findViewById(R.id.calRd).performClick();
		assertEquals("kcal", text(R.id.Units));
		type(R.id.counterTxt, "2");
		// Pausing is what saves; nothing is written before it.
		controller.pause();

		SharedPreferences preferences = MenuTest.preferences();
		assertEquals(30, preferences.getInt("jumpSens", -1));
		// The untouched jump bar is saved at the level it showed.
		assertEquals(maxSystem, preferences.getInt("notificationVolume", -1));
		assertEquals(3, preferences.getInt("speechVolume", -1));
		assertEquals(CountBy.Kg, preferences.getInt("weightBy", -1));
		// The tolerance covers the 99.9995 kg that the conversion left.
		assertEquals(100, preferences.getFloat("weight", -1), 0.01);
		assertEquals(CountBy.Calories, preferences.getInt("countBy", -1));
		assertEquals(2, preferences.getInt("countEvery", -1));
	}

	@Test
	public void emptyOrNonPositiveNumbersKeepTheStoredValues()
	{
		type(R.id.weightTxt, "");
		// An empty weight and a zero interval must not overwrite what Menu stored.
		type(R.id.counterTxt, "0");
		controller.pause();
		assertEquals(70, MenuTest.preferences().getFloat("weight", -1), 0);
		assertEquals(10, MenuTest.preferences().getInt("countEvery", -1));
		type(R.id.weightTxt, "-5");
		type(R.id.counterTxt, "");
		// resume then pause runs onPause a second time, now with -5, which is clamped to 0, and an
		// empty interval.
		controller.resume().pause();
		assertEquals(70, MenuTest.preferences().getFloat("weight", -1), 0);
		assertEquals(10, MenuTest.preferences().getInt("countEvery", -1));
	}

	@Test
	public void workoutSpeaksCaloriesOrMinutesAsChosen()
	{
		settings.findViewById(R.id.calRd).performClick();
		type(R.id.counterTxt, "1");
		bar(R.id.speechBar).setProgress(5);
		controller.pause();
		RopeSkipper workout = Robolectric.buildActivity(RopeSkipper.class).setup().get();
		// The workout screen applies the saved speech level to the music stream.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The running totals 0.57, 1.14, 1.71 and 2.29 kcal cross 1 at the second jump and 2 at
		// the fourth, so with an interval of 1 only 1 and 2 are spoken.
		for (int i = 0; i < 4; i++)
			RopeSkipperTest.jump(700); // 0.57 kcal each
		assertEquals(List.of("1", "2"), shadowOf(workout.mTts).getSpokenTextList());

		// A fresh Settings screen, since the first one was paused.
		controller = Robolectric.buildActivity(Settings.class).setup();
		settings = controller.get();
		settings.findViewById(R.id.timeRd).performClick();
		assertEquals("minutes", text(R.id.Units));
		type(R.id.counterTxt, "2");
		controller.pause();
		workout = Robolectric.buildActivity(RopeSkipper.class).setup().get();
		// Five minutes at one word every 2 minutes give 2 and 4.
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(List.of("2", "4"), shadowOf(workout.mTts).getSpokenTextList());
	}
}
