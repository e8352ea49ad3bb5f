/*
 * Fetches an RSS alert feed through Retrofit, turns each feed item into a GDACSAlert and keeps the
 * results in a local store reached through GdacsAlertDao. InstanceProvider hands out one shared
 * repository. Its constructor builds the HTTP client and service proxy, while the DAO is created
 * only on first use through DatabaseInitializer. fetchAlerts and downloadImage turn asynchronous
 * callbacks into blocking calls: the caller and the callback meet at a two-party CyclicBarrier.
 * The channel description and last publication date are kept as fields that a fetch sets.
 */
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

import drarovel.util.AlertUtils;
import drarovel.util.BitmapUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import store.GdacsAlertDao;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AlertRepository {
    /**
     * Set from the feed channel on a successful response; null until a fetch has set it.
     */
    private String channelDescription;
    private GDACSServiceProxy service;
    /**
     * Holds the channel pubDate after a successful response, or the current time as
     * Date.toString() when a fetch yields no alerts.
     */
    private String lastPubDate;
    /**
     * Supplies the GdacsAlertDao on the first getValue(), so building the repository does not open
     * the store.
     */
    private final Lazy databaseLazy;
    private static AlertRepository instance;
    public static final InstanceProvider factory = new InstanceProvider(null);

    public final static class InstanceProvider {
        private InstanceProvider() {
        }

        public InstanceProvider(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Synchronized so that two threads cannot both see a null instance and build two
         * repositories. Only the context from the first call is kept; later contexts are ignored.
         */
        public final synchronized AlertRepository getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (AlertRepository.getInstance() == null) {
                setInstance(new AlertRepository(context, null));
            }
            AlertRepository current = AlertRepository.getInstance();
            Intrinsics.checkNotNull(current);
            return current;
        }
    }

    private AlertRepository(Context context) {
        this.databaseLazy = LazyKt.lazy(new DatabaseInitializer(context));

        try {
            // Both timeouts are 60 seconds, the same values downloadImage uses for its own client.
            OkHttpClient client = (new OkHttpClient()).newBuilder().readTimeout(60L, TimeUnit.SECONDS).connectTimeout(60L, TimeUnit.SECONDS).build();
            // The base URL comes from the stored preference prefFeedBaseUrl in drarovelPrefs, with
            // GDACS_SVC_ENDPOINT as the fallback. Responses are parsed as XML by the SimpleXML
            // converter.
            Retrofit retrofit = (new Retrofit.Builder()).baseUrl((String) AlertUtils.Companion.getPreference(context, "drarovelPrefs", "prefFeedBaseUrl", GDACSServiceProxy.GDACS_SVC_ENDPOINT)).client(client).addConverterFactory(SimpleXmlConverterFactory.create()).build();
            this.service = retrofit.create(GDACSServiceProxy.class);
        } catch (Exception e) {
            // The service stays null if the client cannot be built.
        }

    }

    /**
     * Entry point used by InstanceProvider; the marker argument is ignored.
     */
    public AlertRepository(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    /**
     * Blocks the calling thread until a feed callback has run, then returns the parsed alerts. The
     * list is empty when the request fails, the response is unsuccessful or an item lacks its
     * enclosure, geo point, population or severity.
     */
    public final ArrayList<GDACSAlert> fetchAlerts(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The callback thread fills this list and the caller reads it after the barrier.
        // CyclicBarrier orders the writes made before await ahead of the reads made after it.
        ArrayList fetchedAlerts = new ArrayList();
        // Lets the calling thread wait until the asynchronous callback has finished.
        final CyclicBarrier barrier = new CyclicBarrier(2);
        // Resolving the lazy DAO here creates it on the calling thread if this is its first use.
        GdacsAlertDao db = getDatabase();

        try {
            GDACSServiceProxy proxy = this.service;
            Intrinsics.checkNotNull(proxy);
            // enqueue runs the request asynchronously. Every path through the callback must reach
            // barrier.await(), because the caller's await below has no timeout.
            proxy.loadRSSFeed().enqueue(new Callback<RSSFeed>() {
                public void onResponse(Call<RSSFeed> call, Response<RSSFeed> response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    try {
                        if (response.isSuccessful()) {
                            RSSFeed feed = response.body();
                            Intrinsics.checkNotNull(feed);
                            // These are set before any item is read, so they keep the new values
                            // even when a later item causes the whole feed to be rejected.
                            AlertRepository.setChannelDescription(AlertRepository.this, feed.getChannel().getDescription());
                            AlertRepository.setLastPubDate(AlertRepository.this, feed.getChannel().getPubDate());
                            Iterator<RSSItem> iterator = feed.getChannel().getItems().iterator();

                            while(iterator.hasNext()) {
                                RSSItem item = iterator.next();
                                // The fifteen fields are unpacked by position, so the order of the
                                // componentN calls decides which value lands in which variable.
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
                                GDACSAlert alert = new GDACSAlert();
                                alert.setEventID(eventID);
                                alert.setAlertLevel(alertLevel);
                                alert.setCountry(country);
                                alert.setDescription(description);
                                alert.setEnclosure(enclosure.getUrl());
                                alert.setEventName(eventName);
                                alert.setEventType(eventType);
                                alert.setFromDate(fromDate);
                                // Enclosure and geoPoint are dereferenced without checks, while
                                // population and severity first pass through Intrinsics.checkNotNull.
                                alert.setLat(Double.valueOf(geoPoint.getGeolat()));
                                alert.setLng(Double.valueOf(geoPoint.getGeolong()));
                                alert.setLink(link);
                                alert.setToDate(toDate);
                                Intrinsics.checkNotNull(population);
                                alert.setPopulation(population.getText());
                                alert.setPopulationUnit(population.getUnit());
                                alert.setPopulationValue(population.getValue());
                                alert.setPubDate(pubDate);
                                Intrinsics.checkNotNull(severity);
                                alert.setSeverity(severity.getText());
                                alert.setSeverityUnit(severity.getUnit());
                                alert.setSeverityValue(severity.getValue());
                                alert.setTitle(title);
                                fetchedAlerts.add(alert);
                            }
                        }
                    } catch (RuntimeException e) {
                        // An item without enclosure, geo point, population or severity throws: the
                        // whole feed is rejected, as for a missing element, and the store is kept.
                        fetchedAlerts.clear();
                    }

                    try {
                        // The callback is the second party at the barrier; reaching it releases
                        // the waiting caller.
                        barrier.await();
                    } catch (InterruptedException e) {
                    } catch (BrokenBarrierException e) {
                    }

                }

                // A failed request adds nothing, so the caller sees an empty list and the store is
                // left as it was.
                public void onFailure(Call<RSSFeed> call, Throwable t) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(t, "t");

                    try {
                        barrier.await();
                    } catch (InterruptedException e) {
                    } catch (BrokenBarrierException e) {
                    }

                }
            });
            // The caller's side of the barrier; it returns only once the callback has also
            // awaited.
            barrier.await();
            // An empty result keeps the stored alerts and records the fetch time instead.
            // Otherwise the store is replaced wholesale: for example, a feed of 12 items deletes
            // every row and then inserts those 12.
            if (fetchedAlerts.isEmpty()) {
                this.lastPubDate = (new Date()).toString();
            } else {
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

    /**
     * Reads from the local store only; the context is checked for null but not used.
     */
    public final GDACSAlert getAlert(Context context, String eventId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        return this.getDatabase().findAlert(eventId);
    }

    public final ArrayList<GDACSAlert> getAllAlerts(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Copies the DAO result into a new ArrayList for the caller.
        return new ArrayList(this.getDatabase().getAllAlerts());
    }

    public final Bitmap downloadImage(String urlString, String eventId) {
        Intrinsics.checkNotNullParameter(urlString, "urlString");
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        // Uses the same blocking pattern as fetchAlerts, with ImageCallback writing the decoded
        // bitmap into result.
        final CyclicBarrier barrier = new CyclicBarrier(2);
        Ref.ObjectRef<Bitmap> result = new Ref.ObjectRef<>();
        (new OkHttpClient()).newBuilder().readTimeout(60L, TimeUnit.SECONDS).connectTimeout(60L, TimeUnit.SECONDS).build().newCall((new Request.Builder()).url(urlString).build()).enqueue(new ImageCallback(barrier, result));

        try {
            barrier.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        }

        // A null element means the request failed, the status was not successful or the body could
        // not be decoded; nothing is stored in that case.
        if (result.element != null) {
            // Only bitmaps wider than 320 pixels go through scaleBitmap with 320 and 240. For
            // example, a 300-pixel-wide image is stored and returned as downloaded.
            if (result.element.getWidth() > 320) {
                BitmapUtils.Companion companion = BitmapUtils.companion;
                Bitmap original = result.element;
                Intrinsics.checkNotNull(original);
                result.element = companion.scaleBitmap(original, 320, 240);
            }

            BitmapUtils.Companion utils = BitmapUtils.companion;
            Bitmap bitmap = result.element;
            Intrinsics.checkNotNull(bitmap);
            // The bitmap, scaled or not, is turned into a string and saved in the alert's
            // enclosureStream column. The caller gets back that same bitmap.
            String enclosureStream = utils.bitmapToString(bitmap);
            this.getDatabase().updateEnclosureStream(eventId, enclosureStream);
        }

        return result.element;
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

    /**
     * The first call runs DatabaseInitializer; later calls return the same DAO.
     */
    private final GdacsAlertDao getDatabase() {
        return (GdacsAlertDao)this.databaseLazy.getValue();
    }

    /**
     * This static accessor and the setters below are the paths InstanceProvider and the feed
     * callback use to reach the fields.
     */
    public static final AlertRepository getInstance() {
        return instance;
    }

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
