/*
 * Drives the workout screen with fake accelerometer readings and the main looper's virtual clock.
 * It checks the jump count, calories, timer, spoken counts, pause and resume, the exit popup, the
 * notification shown while away and the ten-hour restart. A jump is a high reading, then a clock
 * advance for the airtime, then a low reading. Tests that need the record service start
 * RecordService and tearDown stops it, and the popup helper joins the threads that a click starts
 * so the saved session can be checked.
 */
package oz.ropeskipper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import example.service.RecordService;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class RopeSkipperTest
{
	/**
	 * Static so that SettingsTest and ScreensTest can add it through addAccelerometer; send always
	 * targets the last one added.
	 */
	static Sensor accelerometer;
	RecordService service;
	ActivityController<RopeSkipper> controller;
	RopeSkipper activity;

	@Before
	public void setUp()
	{
		addAccelerometer();
		// Menu stores the default settings that the workout screen reads.
		Robolectric.buildActivity(Menu.class).setup();
	}

	@After
	public void tearDown()
	{
		// Only some tests start the service, and stopping it frees port 443 for the next one.
		if (service != null)
			service.stop();
	}

	static void addAccelerometer()
	{
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(accelerometer);
	}

	static SensorManager sensors()
	{
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** A reading over the sensitivity, then after the airtime one under 7. */
	static void jump(long airTime)
	{
		send(20, 10, 2);
		// Every event carries timestamp 0, so the airtime the screen sees comes from this clock
		// advance, not from the events.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(airTime));
		send(1, 2, 1);
	}

	static void send(float x, float y, float z)
	{
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, y, z}).setTimestamp(0).build());
	}

	private void startWorkout()
	{
		controller = Robolectric.buildActivity(RopeSkipper.class).setup();
		activity = controller.get();
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main thread before anything is asserted.
		shadowOf(getMainLooper()).idle();
	}

	private void assertButtons(int pause, int resume, int exit)
	{
		assertEquals(pause, activity.findViewById(R.id.btnPause).getVisibility());
		assertEquals(resume, activity.findViewById(R.id.btnResume).getVisibility());
		assertEquals(exit, activity.findViewById(R.id.btnExit).getVisibility());
	}

	/** Clicks a button of the exit popup and waits for the thread that saves the session. */
	private void clickInPopup(int id) throws InterruptedException
	{
		// The snapshot is taken before the click, so joinNewThreads waits only on threads the
		// click starts.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		View button = null;
		// The popup sits in its own window, not under the activity's views, so every window the
		// manager holds is searched; the last match wins.
		for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews())
			if (view.findViewById(id) != null)
				button = view.findViewById(id);
		button.performClick();
		joinNewThreads(before);
	}

	private static void joinNewThreads(Set<Thread> before) throws InterruptedException
	{
		// Unnamed threads made with new Thread get names starting with Thread-; the 10 s cap keeps
		// a stuck save from hanging the test.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
				thread.join(10000);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void countsJumpsWithCaloriesAndTime()
	{
		startWorkout();
		send(1, 1, 1); // a low reading with no high one before it counts nothing
		jump(300);
		send(20, 10, 2);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		send(15, 5, 5); // not over 25 nor under 7: still in the air
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		send(1, 2, 1);
		jump(900); // 800 ms or more in the air burns nothing
		assertEquals("3", text(R.id.tvCnt));
		// Calories are 7/600000 times the airtime in ms times 70 kg, summed over the 300 ms jump
		// and the 200+200 ms one: 7/600000*700*70 is about 0.57, shown as 0.6.
		assertEquals(String.format("%.1f (kcal)", 7.0 / 600000 * (300 + 400) * 70), text(R.id.tvClr));
		// 300+400+900 ms of clock make 1.6 s, shown as one whole second.
		assertEquals("00:00:01", text(R.id.tvTmr));
	}

	@Test
	public void speaksTheCountEveryCountEveryJumps()
	{
		startWorkout();
		// 21 jumps with a count every 10 give speech at 10 and 20, and the 21st shows that nothing
		// else is spoken.
		for (int i = 0; i < 21; i++)
			jump(100);
		assertEquals(List.of("10", "20"), shadowOf(activity.mTts).getSpokenTextList());
	}

	@Test
	public void pauseStopsJumpsAndTimeUntilResume()
	{
		startWorkout();
		click(R.id.btnPause);
		assertButtons(View.GONE, View.VISIBLE, View.VISIBLE);
		// Two seconds pass while paused, yet neither the count nor the timer moves.
		jump(2000);
		assertEquals("0", text(R.id.tvCnt));
		assertEquals("00:00:00", text(R.id.tvTmr));
		click(R.id.btnResume);
		assertButtons(View.VISIBLE, View.GONE, View.GONE);
		// 1200 ms after resume give one jump and one timer second.
		jump(1200);
		assertEquals("1", text(R.id.tvCnt));
		assertEquals("00:00:01", text(R.id.tvTmr));
	}

	@Test
	public void finishOnlySavesAndPostsTheSessionUnderOneUserId() throws Exception
	{
		service = new RecordService();
		startWorkout();
		jump(300);
		jump(300);
		// Back opens the exit popup, as the Exit button does in the second session.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		clickInPopup(R.id.finishOnly);
		assertTrue(activity.isFinishing());
		Record record = new DAL(activity).GetLastActivity();
		assertEquals(2, record.Jumps);
		// Two 300 ms jumps at 70 kg give 2*7/600000*300*70 = 0.049 kcal.
		assertEquals(2 * 7.0 / 600000 * 300 * 70, record.Calories, 1e-9);
		assertEquals(800, record.Duration); // the timer counts each 200 ms tick as it starts
		assertTrue(record.IsUpdated);
		Map<String, String> posted = service.records().get(0);
		assertEquals("2", posted.get("jumps"));
		// The id the app stored in preferences must match the one posted, and the second session
		// below must reuse it.
		String userId = MenuTest.preferences().getString("userId", "");
		assertEquals(userId, posted.get("userid"));
		// Pausing a screen that is finishing leaves no notification, unlike pausing one that stays
		// open.
		controller.pause();
		assertNull(shadowOf(notifications()).getNotification(RopeSkipper.NotificationId));

		// A second session, ended by the Exit button, posts under the same userId.
		startWorkout();
		jump(300);
		click(R.id.btnPause);
		click(R.id.btnExit);
		clickInPopup(R.id.finishOnly);
		assertEquals(2, service.records().size());
		assertEquals(userId, service.records().get(1).get("userid"));
	}

	@Test
	public void sessionStaysNotUpdatedWhenTheServiceRefuses() throws Exception
	{
		startWorkout();
		jump(300);
		click(R.id.btnPause);
		click(R.id.btnExit);
		clickInPopup(R.id.finishOnly);
		Record record = new DAL(activity).GetLastActivity();
		assertEquals(1, record.Jumps);
		assertFalse(record.IsUpdated);
	}

	@Test
	public void justStartedGoesOnAndNoJumpsSavesNothing() throws Exception
	{
		startWorkout();
		click(R.id.btnPause);
		click(R.id.btnExit);
		clickInPopup(R.id.justStarted);
		assertFalse(activity.isFinishing());
		click(R.id.btnResume);
		jump(300);
		assertEquals("1", text(R.id.tvCnt));

		startWorkout();
		click(R.id.btnPause);
		click(R.id.btnExit);
		clickInPopup(R.id.finishOnly);
		assertTrue(activity.isFinishing());
		// A session with no jumps is not saved, and neither is the earlier one, which was never
		// finished.
		assertTrue(new DAL(activity).GetAllRecords().isEmpty());
	}

	@Test
	public void finishAndShareOpensTheSharePage() throws Exception
	{
		service = new RecordService();
		startWorkout();
		jump(300);
		click(R.id.btnPause);
		click(R.id.btnExit);
		clickInPopup(R.id.finishAndShare);
		// Finish and share both posts the session and opens the share page.
		assertTrue(new DAL(activity).GetLastActivity().IsUpdated);
		assertEquals(FacebookShare.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingPostsANotificationThatComingBackCancels()
	{
		startWorkout();
		controller.pause();
		Notification notification = shadowOf(notifications()).getNotification(RopeSkipper.NotificationId);
		assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(activity.getString(R.string.clicktogoback), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(RopeSkipper.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.resume();
		assertNull(shadowOf(notifications()).getNotification(RopeSkipper.NotificationId));
	}

	@Test
	public void afterTenHoursRestartSavesTheSessionAndStartsANewOne() throws Exception
	{
		startWorkout();
		jump(300);
		// Ten hours of clock reach the time limit and bring up its dialog.
		shadowOf(getMainLooper()).idleFor(Duration.ofHours(10));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You've reached the maximal time period of this version...", shadowOf(dialog).getMessage().toString());
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// The neutral button restarts: the session is saved on a thread and a new one begins.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle(); // the dialog posts the click
		joinNewThreads(before);
		assertNotNull(new DAL(activity).GetLastActivity());
		assertFalse(activity.isFinishing());
		assertEquals("0", text(R.id.tvCnt));
		// 61 s after the restart the timer shows 00:01:01, so it started again from zero.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("00:01:01", text(R.id.tvTmr));
		// It is still the same dialog, so the restart raised no other.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		jump(300);
		assertEquals("1", text(R.id.tvCnt));
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
