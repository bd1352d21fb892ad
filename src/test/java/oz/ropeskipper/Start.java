/*
 * main starts RecordService, runs launch through JUnitCore, prints the failure traces and exits
 * with 0 only on success. launch walks the started screen's views depth first, printing the text
 * of each visible one.
 */
package oz.ropeskipper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import example.service.RecordService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app here (not a test): runs the record service replacement, launches the manifest's
 * launcher activity under Robolectric and prints what its screen shows.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args) throws Exception
	{
		// Started before the run, so posts the app makes during it find the service.
		RecordService service = new RecordService();
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		service.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("oz.ropeskipper");
		// The class comes from the launch intent, so whatever the manifest names is the one shown.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println(activity.getTitle() + " (" + launcher.getSimpleName() + ") shows:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view)
	{
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons are TextViews too, so their labels print.
		if (view instanceof TextView)
			System.out.println("  [" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
