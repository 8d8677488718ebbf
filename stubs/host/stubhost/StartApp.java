/*
 * The start command (README): starts the publisher's stand-in server and the app's launcher
 * activity through the host stand-in, follows the app to its first settled screen, prints the
 * texts it shows and writes target/screenshots/start-<flavor>.png. The device is a phone on Wi-Fi.
 * Run with: mvn test -Dtest=StartApp [-Dflavor=viewer|single]
 */
package stubhost;

import android.app.Activity;

import com.quavomex.buttonview.activities.MainActivity;

import example.publisher.PublisherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        PublisherServer server = PublisherServer.start(443);
        try {
            Host host = new Host();
            host.setWifi(true);
            host.start(MainActivity.class);
            host.advance(1000);
            Activity shown = host.current();
            System.out.println("== " + (shown == null ? "the app closed" : shown.getClass().getSimpleName()));
            if (shown != null) {
                for (String text : Host.texts(shown)) System.out.println(text);
                File png = Host.screenshot(shown, "start-" + System.getProperty("flavor", "newsstand"));
                System.out.println("== screenshot: " + png.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }
}
