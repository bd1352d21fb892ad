/*
 * Checks the smaller screens under Robolectric: About's text, History's month totals and how a
 * month opens, the Like and Share web pages, and how the workout screen finds the user's name.
 * History tests fill the database through DAL before building the screen, then read each table row
 * back as its cell texts joined by '|'.
 */
package oz.ropeskipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@Test
	public void aboutShowsVersionAndEmail()
	{
		About about = Robolectric.buildActivity(About.class).setup().get();
		String text = ((TextView) about.findViewById(R.id.aboutText)).getText().toString();
		String version = about.getString(R.string.versionCode), email = about.getString(R.string.emailAddr);
		// The version text must appear, and it must come before the email address.
		assertTrue(text, text.indexOf(version) >= 0 && text.indexOf(version) < text.indexOf(email));
	}

	private static void store(int year, int month, int day, long duration, long jumps, double calories)
	{
		// GregorianCalendar months start at 0, so month 1 is February; every record is dated 10:00
		// local time.
		long date = new GregorianCalendar(year, month, day, 10, 0).getTimeInMillis();
		new DAL(RuntimeEnvironment.getApplication()).AddRecord(new Record(0, date, duration, jumps, calories, false));
	}

	/** The texts of each row of the history table. */
	private static List<String> rows(History history)
	{
		List<String> rows = new ArrayList<>();
		TableLayout table = (TableLayout) history.findViewById(R.id.historyMain);
		for (int i = 0; i < table.getChildCount(); i++)
		{
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			StringBuilder text = new StringBuilder();
			// Each cell ends in '|', so an empty cell still shows in the string.
			for (int j = 0; j < row.getChildCount(); j++)
				text.append(((TextView) row.getChildAt(j)).getText()).append('|');
			rows.add(text.toString());
		}
		return rows;
	}

	@Test
	public void historyShowsMonthTotalsNewestFirstWithTheNewestMonthsSessions()
	{
		// An empty database gives one row with a single cell.
		assertEquals(List.of("There are no any activites yet...|"), rows(Robolectric.buildActivity(History.class).setup().get()));
		store(2026, 0, 15, 60000, 30, 1.0);
		store(2026, 1, 10, 600000, 100, 5.5);
		store(2026, 1, 20, 3725000, 50, 2.25);
		List<String> rows = rows(Robolectric.buildActivity(History.class).setup().get());
		// The rows are the header, February's total, February's two sessions and January's total:
		// only the newest month lists its sessions.
		assertEquals(5, rows.size());
		assertEquals("Date|Jumps  |Calories  |Time|", rows.get(0));
		// February sums 100+50 jumps, 5.5+2.25=7.75 kcal shown as 7.8, and 600000+3725000 ms =
		// 4325 s = 01:12:05.
		assertEquals("02/2026|150  |7.8  |  01:12:05|", rows.get(1));
		// Sessions run newest first, Feb 20 before Feb 10; only the end of the row is checked, so
		// the format of the date cell is left open.
		assertTrue(rows.get(2), rows.get(2).endsWith("|50  |2.3  |  01:02:05|"));
		assertTrue(rows.get(3), rows.get(3).endsWith("|100  |5.5  |  00:10:00|"));
		assertEquals("01/2026|30  |1.0  |  00:01:00|", rows.get(4));
	}

	@Test
	public void clickingAMonthReopensHistoryWithThatMonthsSessions()
	{
		store(2026, 0, 15, 60000, 30, 1.0);
		store(2026, 1, 10, 600000, 100, 5.5);
		// Row 3 is January's total: header, February total, one February session, January total.
		History history = Robolectric.buildActivity(History.class).setup().get();
		((TableLayout) history.findViewById(R.id.historyMain)).getChildAt(3).performClick();
		assertTrue(history.isFinishing());
		// The click closes History and starts it again with a new intent.
		Intent reopen = shadowOf(history).getNextStartedActivity();
		List<String> rows = rows(Robolectric.buildActivity(History.class, reopen).setup().get());
		// Now January is open instead: header, February total, January total, January's one
		// session.
		assertEquals(4, rows.size());
		assertTrue(rows.get(1), rows.get(1).startsWith("02/2026|"));
		assertTrue(rows.get(2), rows.get(2).startsWith("01/2026|"));
		assertTrue(rows.get(3), rows.get(3).endsWith("|30  |1.0  |  00:01:00|"));
	}

	@Test
	public void likeButtonOnTheMapOpensTheLikePage()
	{
		MyMap map = Robolectric.buildActivity(MyMap.class).setup().get();
		Button like = (Button) map.findViewById(R.id.facebookButton);
		assertEquals("Like", like.getText().toString());
		like.performClick();
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(FacebookLike.class.getName(), intent.getComponent().getClassName());
		FacebookLike page = Robolectric.buildActivity(FacebookLike.class, intent).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.facebooksharewb);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// Like loads a fixed page with JavaScript turned on.
		assertEquals("http://m.facebook.com/ExamplePage", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void sharePageCarriesTheUserIdAndClosesOnTheStoryPage()
	{
		// Stored before the screen is built, so the share link is made with this id.
		MenuTest.preferences().edit().putString("userId", "user-1").commit();
		FacebookShare share = Robolectric.buildActivity(FacebookShare.class).setup().get();
		WebView webView = (WebView) share.findViewById(R.id.facebooksharewb);
		ShadowWebView shadow = shadowOf(webView);
		String link = "http://share.example/RopeSkipper/Default.aspx?userid=user-1&c=";
		// The sharer page gets the link URL-encoded, and only the start of the address is checked.
		assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl()
				.startsWith("https://m.facebook.com/sharer.php?u=" + URLEncoder.encode(link, StandardCharsets.UTF_8)));
		// A page that is not a story page leaves the screen open, while starting to load a story
		// page closes it.
		shadow.getWebViewClient().onPageStarted(webView, "https://m.facebook.com/home.php", null);
		assertFalse(share.isFinishing());
		shadow.getWebViewClient().onPageStarted(webView, "https://m.facebook.com/story.php?id=1", null);
		assertTrue(share.isFinishing());
	}

	@Test
	public void usernameIsTheFirstGoogleAccountBeforeTheAt()
	{
		RopeSkipperTest.addAccelerometer();
		// Built with create alone, so the screen is never started or resumed.
		RopeSkipper workout = Robolectric.buildActivity(RopeSkipper.class).create().get();
		// No accounts give null, and so does an account whose type is not com.google.
		assertNull(workout.getUsername());
		shadowOf(AccountManager.get(workout)).addAccount(new Account("other@example.com", "com.example"));
		assertNull(workout.getUsername());
		shadowOf(AccountManager.get(workout)).addAccount(new Account("jane.doe@gmail.com", "com.google"));
		// The first com.google account gives its name up to the @.
		assertEquals("jane.doe", workout.getUsername());
	}
}
