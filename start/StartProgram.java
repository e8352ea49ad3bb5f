// The start (see README): launches the app under Robolectric as Android would (Application App, the
// manifest, the resources), with the feed setting pointed at the local GDACS feed server from stubs/,
// does the host's part only (runs the service the app started, idles the main looper until the
// download has answered) and writes a screenshot of the screen to the file named by -Dscreenshot.
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivalix.drarovel.common.DownloadService;
import com.mivalix.drarovel.view.MainActivity;

import feedserver.FeedServer;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs as a JUnit test so that Robolectric sets up the app, manifest and resources. Native
 * graphics lets views draw real pixels, and the qualifiers fix the screen at 411 by 731 dp, xhdpi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartProgram {
    @Test
    public void start() throws Exception {
        // Serves the directory named by -Dfeed.dir; the finally block stops the server even if a
        // later step throws.
        FeedServer server = FeedServer.start(Paths.get(System.getProperty("feed.dir")), 0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The base URL is written with commit before the activity is built, so it is already
            // stored when the app starts.
            app.getSharedPreferences("drarovelPrefs", 0).edit()
                    .putString("prefFeedBaseUrl", server.baseUrl()).commit();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();

            Intent started;
            // Robolectric records startService calls without running them; each recorded intent is
            // taken in turn, and only DownloadService is created and given its start command.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
                }
            }
            // Polls for up to 60 s, idling the main looper every 20 ms, until a toast appears; the
            // sleep gives work off the main thread time to finish before the next idle.
            long deadline = System.currentTimeMillis() + 60_000;
            while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // One more idle runs whatever was posted along with the toast; if the deadline passed
            // with no toast, the printed text is null and the screenshot is still taken.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("The app said: " + ShadowToast.getTextOfLatestToast());

            View screen = activity.getWindow().getDecorView();
            // setup laid out the decor view, so its size is the configured screen in pixels; PNG
            // is lossless, so the quality argument of 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            String file = System.getProperty("screenshot");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot written to " + file);
        } finally {
            server.stop();
        }
    }
}
