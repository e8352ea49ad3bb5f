package app.alerts;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivalix.drarovel.model.webdata.Enclosure;
import com.mivalix.drarovel.model.webdata.GDACSAlert;
import com.mivalix.drarovel.model.webdata.GDACSServiceProxy;
import com.mivalix.drarovel.model.webdata.GeoPoint;
import com.mivalix.drarovel.model.webdata.Population;
import com.mivalix.drarovel.model.webdata.RSSFeed;
import com.mivalix.drarovel.model.webdata.RSSItem;
import com.mivalix.drarovel.model.webdata.Severity;

import drarovel.util.BitmapUtils;

import e3.w_2;
import e3.z_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import m2.e_2;
import m2.f_2;

import q3.b_2;
import q3.d_2;
import q3.l_2;
import q3.m_2;

import store.GdacsAlertDao;

import app.util.h_2;

/**
 * Shared repository for GDACS alerts. Fetched alerts are cached in the local alert table. The
 * channel description and publish date of the last feed are kept in memory.
 */
public final class AlertRepository {
    private String channelDescription;
    private GDACSServiceProxy service;
    private String lastPubDate;
    private final e_2 databaseLazy;
    private static AlertRepository instance;
    public static final InstanceProvider factory = new InstanceProvider(null);

    public final static class InstanceProvider {
        private InstanceProvider() {
        }

        public InstanceProvider(v2.d_2 marker) {
            this();
        }

        /**
         * Synchronized so that concurrent first calls build only one repository. Only the first
         * call's context is used; later calls return the existing instance.
         */
        public final synchronized AlertRepository getInstance(Context context) {
            v2.f_2.e(context, "context");
            if (AlertRepository.getInstance() == null) {
                setInstance(new AlertRepository(context, null));
            }
            AlertRepository current = AlertRepository.getInstance();
            v2.f_2.c(current);
            return current;
        }
    }

    private AlertRepository(Context context) {
        // The DAO is built by DatabaseInitializer and always obtained through getDatabase.
        this.databaseLazy = f_2.a(new DatabaseInitializer(context));

        try {
            // These 60-second timeouts apply to the feed request; downloadImage builds a separate
            // client with the same values.
            w_2 client = (new w_2()).w().d(60L, TimeUnit.SECONDS).c(60L, TimeUnit.SECONDS).a();
            m_2 retrofit = (new m_2.b_2()).c("https://www.gdacs.org/").f(client).a(r3.a_2.d()).d();
            this.service = retrofit.d(GDACSServiceProxy.class);
        } catch (Exception e) {
            // The service stays null if the client cannot be built.
        }

    }

    public AlertRepository(Context context, v2.d_2 marker) {
        this(context);
    }

    /**
     * Blocks the calling thread until a feed callback has run, then returns the parsed alerts. The
     * list is empty when the request fails or the response is unsuccessful.
     */
    public final ArrayList<GDACSAlert> fetchAlerts(final Context context) {
        v2.f_2.e(context, "context");
        ArrayList fetchedAlerts = new ArrayList();
        // Lets the calling thread wait until the asynchronous callback has finished.
        final CyclicBarrier barrier = new CyclicBarrier(2);
        GdacsAlertDao db = getDatabase();

        try {
            GDACSServiceProxy proxy = this.service;
            v2.f_2.c(proxy);
            proxy.loadRSSFeed().F(new d_2<RSSFeed>() {
                public void a(b_2<RSSFeed> call, l_2<RSSFeed> response) {
                    v2.f_2.e(call, "call");
                    v2.f_2.e(response, "response");
                    // Only a successful response changes the channel fields. They are written on
                    // the callback thread before the barrier releases the caller.
                    if (response.c()) {
                        RSSFeed feed = response.a();
                        v2.f_2.c(feed);
                        AlertRepository.setChannelDescription(AlertRepository.this, feed.getChannel().getDescription());
                        AlertRepository.setLastPubDate(AlertRepository.this, feed.getChannel().getPubDate());
                        Iterator iterator = feed.getChannel().getItems().iterator();

                        while(iterator.hasNext()) {
                            RSSItem item = (RSSItem)iterator.next();
                            String title = item.component1();
                            String description = item.component2();
                            Enclosure enclosure = item.component3();
                            String link = item.component4();
                            String pubDate = item.component5();
                            String fromDate = item.component6();
                            String toDate = item.component7();
                            GeoPoint geoPoint = item.component8();
                            String eventType = item.component9();
                            String eventName = item.component10();
                            String alertLevel = item.component11();
                            String eventID = item.component12();
                            Severity severity = item.component13();
                            Population population = item.component14();
                            String country = item.component15();
                            // Starts with empty fields, which the setters below fill from the feed
                            // item.
                            GDACSAlert alert = new GDACSAlert(null, null, null, null, null, null, null, null, 0.0, 0.0, null, null, null, null, null, null, null, null, null, null, null, 2097151, null);
                            alert.setEventID(eventID);
                            alert.setAlertLevel(alertLevel);
                            alert.setCountry(country);
                            alert.setDescription(description);
                            alert.setEnclosure(enclosure.getUrl());
                            alert.setEventName(eventName);
                            alert.setEventType(eventType);
                            alert.setFromDate(fromDate);
                            // Enclosure and geoPoint are dereferenced without checks, while
                            // population and severity first pass through v2.f_2.c.
                            alert.setLat(Double.valueOf(geoPoint.getGeolat()));
                            alert.setLng(Double.valueOf(geoPoint.getGeolong()));
                            alert.setLink(link);
                            alert.setToDate(toDate);
                            v2.f_2.c(population);
                            alert.setPopulation(population.getText());
                            alert.setPopulationUnit(population.getUnit());
                            alert.setPopulationValue(population.getValue());
                            alert.setPubDate(pubDate);
                            v2.f_2.c(severity);
                            alert.setSeverity(severity.getText());
                            alert.setSeverityUnit(severity.getUnit());
                            alert.setSeverityValue(severity.getValue());
                            alert.setTitle(title);
                            fetchedAlerts.add(alert);
                        }
                    }

                    // Each callback path must reach the barrier exactly once, or the caller stays
                    // blocked in fetchAlerts.
                    try {
                        barrier.await();
                    } catch (InterruptedException e) {
                    } catch (BrokenBarrierException e) {
                    }

                }

                public void b(b_2<RSSFeed> call, Throwable t) {
                    v2.f_2.e(call, "call");
                    v2.f_2.e(t, "t");

                    try {
                        barrier.await();
                    } catch (InterruptedException e) {
                    } catch (BrokenBarrierException e) {
                    }

                }
            });
            barrier.await();
            // An empty result leaves the stored alerts untouched and sets lastPubDate to the
            // current time instead of a feed date.
            if (fetchedAlerts.isEmpty()) {
                this.lastPubDate = (new Date()).toString();
            } else {
                // Old rows are deleted before the new batch is inserted, so the table holds only
                // the latest feed.
                db.deleteAll();
                db.insertAlerts(fetchedAlerts);
            }

            return fetchedAlerts;
        } catch (InterruptedException e) {
            return fetchedAlerts;
        } catch (BrokenBarrierException e) {
            return fetchedAlerts;
        }
    }

    public final GDACSAlert getAlert(Context context, String eventId) {
        v2.f_2.e(context, "context");
        v2.f_2.e(eventId, "eventId");
        return this.getDatabase().findAlert(eventId);
    }

    public final ArrayList<GDACSAlert> getAllAlerts(Context context) {
        v2.f_2.e(context, "context");
        // Copied into a new list, so callers can modify the result without affecting the list the
        // DAO returned.
        return new ArrayList(this.getDatabase().getAllAlerts());
    }

    /**
     * Downloads the image, scales it if wider than 320 pixels, stores it as a string under eventId
     * and returns it. Returns null and leaves the database unchanged when the download or decoding
     * fails.
     */
    public final Bitmap downloadImage(String urlString, String eventId) {
        v2.f_2.e(urlString, "urlString");
        v2.f_2.e(eventId, "eventId");
        final CyclicBarrier barrier = new CyclicBarrier(2);
        h_2 result = new h_2();
        (new w_2()).w().d(60L, TimeUnit.SECONDS).c(60L, TimeUnit.SECONDS).a().a((new z_2.a_2()).h(urlString).b()).J(new ImageCallback(barrier, result));

        try {
            barrier.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        }

        // Example: a 640-pixel-wide image goes to scaleBitmap with 320 and 240, while one exactly
        // 320 wide is stored unscaled.
        if (result.e != null) {
            if (((Bitmap)result.e).getWidth() > 320) {
                BitmapUtils.Companion companion = BitmapUtils.companion;
                Object original = result.e;
                v2.f_2.c(original);
                result.e = companion.scaleBitmap((Bitmap)original, 320, 240);
            }

            BitmapUtils.Companion utils = BitmapUtils.companion;
            Object bitmap = result.e;
            v2.f_2.c(bitmap);
            String enclosureStream = utils.bitmapToString((Bitmap)bitmap);
            this.getDatabase().updateEnclosureStream(eventId, enclosureStream);
        }

        return (Bitmap)result.e;
    }

    public final int getAlertCount() {
        return this.getDatabase().getAlertCount();
    }

    public final String getChannelDescription() {
        return this.channelDescription;
    }

    public final String getLastPubDate() {
        return this.lastPubDate;
    }

    private final GdacsAlertDao getDatabase() {
        return (GdacsAlertDao)this.databaseLazy.getValue();
    }

    public static final AlertRepository getInstance() {
        return instance;
    }

    /**
     * These static setters let the anonymous callback in fetchAlerts write the instance fields.
     */
    public static final void setChannelDescription(AlertRepository repository, String description) {
        repository.channelDescription = description;
    }

    public static final void setInstance(AlertRepository repository) {
        instance = repository;
    }

    public static final void setLastPubDate(AlertRepository repository, String pubDate) {
        repository.lastPubDate = pubDate;
    }
}
