/*
 * Sends request intents to DownloadService and checks the reply Message its Handler receives.
 * Request 1 fetches the feed's channel fields; request 2 downloads an event image, scales it, and
 * stores it with the alert. Each request is started through the app, then run by
 * runStartedServices, which idles until the handler has captured a reply. Success is reported in
 * arg1 as -1 and failure as 0, and getRequestCode tells which request a reply answers.
 */
package com.mivalix.drarovel.common;

import static com.mivalix.drarovel.TestSupport.app;
import static com.mivalix.drarovel.TestSupport.feedUrl;
import static com.mivalix.drarovel.TestSupport.freshApp;
import static com.mivalix.drarovel.TestSupport.loadFeed;
import static com.mivalix.drarovel.TestSupport.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.alerts.AlertRepository;

import drarovel.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DownloadService replies (request 1: feed, request 2: image) and the image's scaling and storage. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Holds the latest reply; only the main-looper handler below writes it.
     */
    private Message reply;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copies the message, because the looper recycles the original once handleMessage
            // returns.
            reply = Message.obtain(msg);
        }
    };

    private Message send(android.content.Intent intent) throws Exception {
        // Cleared first so the wait condition can only be met by this request's reply.
        reply = null;
        app().startService(intent);
        runStartedServices(() -> reply != null);
        return reply;
    }

    private Message image(String file, String eventId) throws Exception {
        // Request code 2, with an image URL under the local server's images/ path and the alert to
        // store it on.
        return send(DownloadService.Companion.createEventIntent(app(), 2, handler, Uri.parse(feedUrl() + "images/" + file), eventId));
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static String stored(String eventId) {
        String stream = AlertRepository.factory.getInstance(app()).getAlert(app(), eventId).getEnclosureStream();
        // An empty stream means nothing was stored, so "" is returned instead of decoding.
        return stream.isEmpty() ? "" : size(BitmapUtils.companion.decodeBitmap(stream));
    }

    @Test
    public void feedRepliesMinusOneWithTheChannelOrZeroWhenUnreachable() throws Exception {
        freshApp();
        Message m = send(DownloadService.Companion.createIntent(app(), 1, handler, 100));
        assertEquals(-1, m.arg1);
        assertEquals(1, DownloadService.Companion.getRequestCode(m));
        assertEquals("Sample disaster alerts served by the local feed server", m.getData().getString("KEY_DESCRIPTION"));
        assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", m.getData().getString("KEY_UPDATED"));

        // A local address with nothing listening, so the feed request fails and the description
        // comes back empty.
        freshApp("http://127.0.0.1:9/");
        m = send(DownloadService.Companion.createIntent(app(), 1, handler, 100));
        assertEquals(0, m.arg1);
        assertEquals(1, DownloadService.Companion.getRequestCode(m));
        assertEquals("", m.getData().getString("KEY_DESCRIPTION"));
    }

    @Test
    public void imageRepliesTheBitmapScaledTo320WideAndStoresIt() throws Exception {
        freshApp();
        loadFeed();
        // A 640x480 image is halved to 320x240, keeping its aspect ratio. The 256x192 one below is
        // already narrower than 320 and comes back unchanged.
        Message m = image("event_640x480.png", "1500001");
        assertEquals(-1, m.arg1);
        assertEquals(2, DownloadService.Companion.getRequestCode(m));
        assertEquals("320x240", size(m.getData().getParcelable("KEY_PAYLOAD")));
        assertEquals("320x240", stored("1500001"));

        assertEquals("256x192", size(image("event_256x192.png", "1500002").getData().getParcelable("KEY_PAYLOAD")));
        assertEquals("256x192", stored("1500002"));

        // A missing file gives arg1 0, no bitmap in the payload, and nothing stored for that
        // alert.
        m = image("none.png", "1500004");
        assertEquals(0, m.arg1);
        assertEquals(2, DownloadService.Companion.getRequestCode(m));
        assertNull(m.getData().getParcelable("KEY_PAYLOAD"));
        assertEquals("", stored("1500004"));
    }
}
