/*
 * Starts the app and follows every activity it queues until none are left, then prints the final
 * screen's class and texts. It also draws the window's root view into a bitmap and writes it as a
 * PNG, so the first screen can be looked at without a device.
 */
package tv.galsalia.saonian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): starts the app as Android would, with the stand-in server running, follows
 * the activities it opens, prints the texts on the screen and saves a screenshot to target/start-screen.png.
 * Not part of the test run; `mvn -q test -Dtest=StartApp` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws IOException {
		// launch only queues the next activity; idle runs the work it posted first.
		Activity activity = launch();
		idle();
		// Each started activity can queue another, such as a splash screen starting the next one,
		// so this loops until the queue is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
			activity = startNext();
		}
		// The condition holds at once; the call just goes through the shared wait helper before
		// the screen is read.
		waitUntil("the first screen", () -> true);
		System.out.println("screen: " + activity.getClass().getName());
		for (String text : texts(activity)) {
			System.out.println("  " + text);
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the PNG matches the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
