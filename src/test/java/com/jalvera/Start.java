/*
 * Drives the launcher flow in one Robolectric test. Each screen gets two seconds of main-looper
 * time. If it started an activity with a component, that activity is built from the intent and
 * becomes the current screen. The loop stops at the first screen that starts none, and that
 * screen's visible text and a rendered image are the output.
 */
package com.jalvera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvera.ui.activity.SplashActivity;
import com.jalvera.util.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host: points the host setting at the server replacement on 127.0.0.1 (default ports),
 * launches the manifest's launcher activity, follows the screens it opens, then prints the screen that shows
 * and saves a screenshot to target/start-screen.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The HTTP host has no port, so requests go to the scheme's default port on the local
		// machine; only the control URL names one.
		GlobalConfig.setHost("http://127.0.0.1", "127.0.0.1", "http://127.0.0.1:2302/phone/control");
		Activity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The update clause builds the next screen only after the body's check has passed, so an
		// intent with no component ends the loop instead of failing in Class.forName.
		for (Intent next; ; shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get()) {
			// Two seconds covers delayed starts such as a splash timer. A screen that starts its
			// successor later than that is taken as the final one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			next = shadowOf(shown).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
		}
		View root = shown.getWindow().getDecorView();
		System.out.println("Screen: " + shown.getClass().getName());
		print(root);
		// Draws the decor view into a bitmap of its own size. NATIVE graphics mode makes the
		// drawing produce real pixels, and the qualifiers fix the window at 360x640 dp, xxhdpi.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target directory must already exist
		// there.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start-screen.png");
	}

	private static void print(View v) {
		// isShown is false if the view or any ancestor is hidden, so only on-screen texts are
		// printed; empty TextViews are passed over.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
