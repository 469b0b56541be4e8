package com.norvavel.ule.lifepay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norvavel.ule.stubserver.UleServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=StartRunner): brings the stub server up, launches the
 * activity that the manifest names the launcher, follows the app from screen to screen and saves
 * each screen it reaches as target/start/N-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

	@Test
	public void start() throws Exception {
		UleServer server = new UleServer();
		server.start(UleServer.PORT);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			File out = new File("target/start");
			out.mkdirs();
			for (int n = 1; next != null && n <= 5; n++) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity a = Robolectric.buildActivity(cls, next).setup().visible().get();
				next = run(app, 3000);
				save(a, new File(out, n + "-" + cls.getSimpleName() + ".png"));
			}
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper, its clock moving on, for ms (the app's answers come from other threads); the next started activity, if any. */
	static Intent run(Application app, long ms) throws InterruptedException {
		Intent next = null;
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (next == null)
				next = shadowOf(app).getNextStartedActivity();
			Thread.sleep(20);
		}
		return next;
	}

	public static void save(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream o = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screen: " + file);
	}
}
