/*
 * Runs the app under Robolectric for manual inspection and supplies the helpers AppTest reuses.
 * start launches Dashboard and runs each step of the taps property through step. It then prints
 * the visible text and web content, the latest toast and any started activity, and draws the
 * window into a PNG. step chains tap, settle and endAnimations, so each step sees the screen after
 * its background tasks, posted results and fragment fades are done.
 */
package com.tractorapp.tractor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user would: launches Dashboard, lets its work finish, prints what is on the
 * screen and saves a picture of it to target/dashboard.png. -Dtaps="Traktorer;@gridview/0;..."
 * taps, one step after another, the view showing a text, the view with an id (@id), the n-th
 * child of a list or grid (@id/n), types into a field (@id=text), goes back (back), or turns the
 * network off (offline). Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class DashboardStart {

	@Test
	public void start() throws Exception {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		settle();
		String taps = System.getProperty("taps", "");
		// Empty steps are skipped, so a trailing ';' or a ';;' does nothing.
		for (String step : taps.split(";")) {
			if (step.isEmpty())
				continue;
			System.out.println("> " + step);
			step(dashboard.getWindow().getDecorView(), step);
		}
		System.out.println("--- on screen ---");
		print(dashboard.getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		if (started != null)
			System.out.println("started: " + started + " " + started.getExtras());
		View root = dashboard.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "dashboard.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/dashboard.png");
	}

	/** View animations move on only as a real window draws; this ends the fragments' fades. */
	static void endAnimations(View view) {
		view.clearAnimation();
		// clearDisappearingChildren drops views kept only for an exit animation, so find and print
		// no longer see the screen being left.
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				endAnimations(((ViewGroup) view).getChildAt(i));
		}
	}

	static void settle() throws InterruptedException {
		// Each of six rounds waits until an empty task queued on AsyncTask's serial executor has
		// run, so the tasks queued before it are done. It then advances the main looper by 500 ms
		// so their results and delayed posts run; the extra rounds cover results that start more
		// work. A round that passes its 20 s wait moves on without failing.
		for (int i = 0; i < 6; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
	}

	/** Takes one step, lets the work it starts finish and ends the fades it started. */
	static void step(View root, String step) throws InterruptedException {
		tap(root, step);
		settle();
		endAnimations(root);
	}

	static void tap(View root, String step) {
		if (step.equals("offline")) {
			// With no active network, tractorUtils.isNetworkAvailable returns false.
			shadowOf((ConnectivityManager) root.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			return;
		}
		if (step.equals("back")) {
			((Activity) root.findViewById(R.id.realtabcontent).getContext()).onBackPressed();
			return;
		}
		if (step.startsWith("@")) {
			// Splits at the first / or =: @gridview/2 gives gridview and 2, and @text_et=Jord på
			// vejen gives text_et and the text; the limit of 2 keeps any later separators in typed
			// text.
			String[] parts = step.substring(1).split("[/=]", 2);
			// An unknown id name resolves to 0, so no view is found.
			View view = root.findViewById(root.getResources().getIdentifier(parts[0], "id", "com.tractorapp.tractor"));
			// Typing is checked first; n counts the children now laid out, so in a scrolled list
			// it starts at the first visible row.
			if (step.contains("="))
				((EditText) view).setText(parts[1]);
			else if (parts.length > 1)
				click(((ViewGroup) view).getChildAt(Integer.parseInt(parts[1])));
			else
				view.performClick();
			return;
		}
		View view = find(root, step);
		if (view == null)
			throw new IllegalStateException("nothing on screen shows " + step);
		click(view);
	}

	static void click(View view) {
		// Walks from the view up to the root. The first view with a click listener gets
		// performClick; otherwise the first view whose parent is an AdapterView fires an item
		// click at its position, so a label inside a grid cell clicks the cell. If neither is
		// found, nothing happens.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	static View find(View view, String text) {
		// Searches depth-first in layout order over shown views only; the first TextView whose
		// whole text equals the step wins.
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
			System.out.println("[web] " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
