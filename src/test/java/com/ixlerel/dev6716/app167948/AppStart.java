/*
 * Launches StartActivity under Robolectric with native graphics, optionally taps a row by its
 * title and builds the activity that tap started. It then draws the window's decor view into a
 * bitmap and writes it as a PNG. A stream server runs for the whole test and is stopped in
 * finally. ServiceHost idles after each activity setup, so services the screen starts or binds can
 * settle before the picture is taken.
 */
package com.ixlerel.dev6716.app167948;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): runs the app in Robolectric as Android would and writes a PNG
 * screenshot of what shows. It serves the sample tracks with the stream server stand-in on port
 * 8765, launches the start screen, taps the row titled -Dscreen if that is given and opens the
 * screen it starts, with each started or bound service intent reaching a real service
 * (ServiceHost), and writes the screenshot to -Dpng (target/start.png if not given).
 * <pre>mvn -q test -Dtest=AppStart [-Dscreen="Morning Sounds"] [-Dpng=target/morning.png]</pre>
 * Surefire runs only the *Test classes by default, so the normal test run leaves this out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StreamServer server = new StreamServer(StreamServer.DEFAULT_PORT, SampleMedia.WWW, "Live_Radio.ogg");
        server.start();
        try {
            ServiceHost host = new ServiceHost();
            Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            // Lets services started or bound during setup run before the list is read.
            host.idle();
            String screen = System.getProperty("screen", "");
            if (!screen.isEmpty()) {
                ListView list = ((StartActivity) activity).getListView();
                int position = 0;
                // Rows are matched by exact title text, and the loop stops at the first match.
                while (position < list.getCount() && !screen.equals(list.getItemAtPosition(position).toString()))
                    position++;
                // Reaching the count means no row matched, so the run fails instead of shooting
                // the start screen.
                if (position == list.getCount())
                    throw new IllegalArgumentException("No screen titled " + screen);
                shadowOf(list).performItemClick(position);
                // Robolectric does not launch the started activity itself; its intent is read back
                // and built as the named class with that same intent.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                host.idle();
            }
            View view = activity.getWindow().getDecorView();
            // The decor view's laid-out width and height give the bitmap its size.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("png", "target/start.png"));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        } finally {
            // Stopping in finally frees the port even when a step throws.
            server.stop();
        }
    }
}
