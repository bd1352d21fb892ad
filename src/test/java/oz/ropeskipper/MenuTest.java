/*
 * Checks Menu through Robolectric: launching the package opens it, and it writes the default
 * settings or leaves stored ones alone. Its buttons start the other screens, and both Exit and
 * Back put the system and music volumes back as they were before it opened.
 */
package oz.ropeskipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/**
	 * Opens the same preferences file the app uses, by its R.string.fileName name; the other test
	 * classes reuse it.
	 */
	static SharedPreferences preferences()
	{
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.fileName), Context.MODE_PRIVATE);
	}

	@Test
	public void launcherOpensMenuThatStoresDefaultsAndStartsTheScreens()
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("oz.ropeskipper");
		Menu menu = Robolectric.buildActivity(Menu.class, launch).setup().get();
		assertEquals(Menu.class.getName(), launch.getComponent().getClassName());
		assertEquals("Start", ((Button) menu.findViewById(R.id.Start)).getText().toString());
		assertEquals("Exit", ((Button) menu.findViewById(R.id.Exit)).getText().toString());
		// The defaults are sensitivity 25, pounds, 70 kg, counting jumps, every 10.
		assertStored(25, CountBy.Lbs, 70, CountBy.Jumps, 10);
		int[] buttons = {R.id.Settings, R.id.history, R.id.About, R.id.map};
		Class<?>[] screens = {Settings.class, History.class, About.class, MyMap.class};
		for (int i = 0; i < buttons.length; i++)
		{
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each click is checked
			// against its own screen.
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void keepsStoredChoices()
	{
		preferences().edit().putInt("jumpSens", 30).putInt("weightBy", CountBy.Kg).putFloat("weight", 82)
				.putInt("countBy", CountBy.Time).putInt("countEvery", 5).commit();
		// setup runs create, start and resume, and the values stored above must come through
		// unchanged.
		Robolectric.buildActivity(Menu.class).setup();
		assertStored(30, CountBy.Kg, 82, CountBy.Time, 5);
	}

	private static void assertStored(int jumpSens, int weightBy, float weight, int countBy, int countEvery)
	{
		SharedPreferences preferences = preferences();
		// -1 is never stored, so a missing key fails the check.
		assertEquals(jumpSens, preferences.getInt("jumpSens", -1));
		assertEquals(weightBy, preferences.getInt("weightBy", -1));
		// A tolerance of 0 works because 70 and 82 are exact floats.
		assertEquals(weight, preferences.getFloat("weight", -1), 0);
		assertEquals(countBy, preferences.getInt("countBy", -1));
		assertEquals(countEvery, preferences.getInt("countEvery", -1));
	}

	@Test
	public void exitAndBackRestoreTheVolumesAndClose()
	{
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		for (boolean byBack : new boolean[] {false, true})
		{
			// The volumes in place before Menu is built are the ones it must bring back.
			audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
			Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
			// The workout screen sets its own volumes.
			audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 7, 0);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
			// The first pass leaves by the Exit button, the second by the Back key.
			if (byBack)
				menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else
				menu.findViewById(R.id.Exit).performClick();
			assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
			assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			assertTrue(menu.isFinishing());
		}
	}
}
