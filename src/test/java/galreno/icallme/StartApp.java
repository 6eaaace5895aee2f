/*
 * Launches MainPage with the launcher's intent under Robolectric's native graphics. It waits on
 * the real clock until just past the activity's startTime plus one second, then runs one second of
 * main-looper tasks. Finally it draws the window's decor view into a bitmap and writes it out as a
 * PNG.
 */
package galreno.icallme;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way the launcher does and saves what shows after the 1 s timer to
 * target/start.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The launcher's intent for the app's entry: MAIN, LAUNCHER, new task.
		Intent launch = Intent.makeMainActivity(
				new ComponentName(RuntimeEnvironment.getApplication(), MainPage.class));
		ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class, launch).setup();
		// MainPage's timer swaps the layout when its tick finds one second passed on the wall clock.
		long startTime = ReflectionHelpers.getField(controller.get(), "startTime");
		// Sleeps until 1100 ms after startTime on the wall clock. If that moment has already
		// passed, the difference is negative and max clamps it to zero. Example: startTime 5000
		// and now 5300 sleeps 800 ms.
		Thread.sleep(Math.max(0, startTime + 1100 - System.currentTimeMillis()));
		// The sleep moves only the wall clock. Advancing the paused main looper is what lets the
		// timer's posted ticks run and see the elapsed second.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View decor = controller.get().getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height, so setup() must already
		// have measured the window.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
