/*
 * Shares setup across the app tests: one lazily started local feed server, a reset of static
 * singletons between tests, and a loop that plays the host's part by starting queued
 * DownloadServices. It then idles the main looper until a test-supplied condition holds. freshApp
 * must run before an activity or service is built, because it stores the feed URL those components
 * read.
 */
package com.mivalix.drarovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.alerts.AlertRepository;
import app.database.EventDatabaseHelper;
import app.map.DisasterMapFragment;

import com.mivalix.drarovel.common.DownloadService;
import com.mivalix.drarovel.view.AlertListFragment;

import feedserver.FeedServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the local feed server, a fresh start for the app's singletons (Robolectric
 * gives each test a new Application), and the host's part of a download.
 */
public final class TestSupport {
    /**
     * Started once per JVM and shared by every test; nothing here stops it.
     */
    private static FeedServer server;

    private TestSupport() {
    }

    /**
     * Synchronized so that two first calls start only one server. Port 0 lets the system pick a
     * free port, and baseUrl reports the one chosen. The feed.dir system property must be set.
     */
    public static synchronized String feedUrl() throws Exception {
        if (server == null) {
            server = FeedServer.start(Paths.get(System.getProperty("feed.dir")), 0);
        }
        return server.baseUrl();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the previous test's singletons and points the feed setting at the local server. */
    public static void freshApp() throws Exception {
        freshApp(feedUrl());
    }

    public static void freshApp(String feedBaseUrl) throws Exception {
        AlertRepository.setInstance(null);
        EventDatabaseHelper.setInstanceRef(null);
        for (Class<?> type : new Class<?>[] {AlertListFragment.class, DisasterMapFragment.class}) {
            // Reflection on a private static field named "instance"; if that field is renamed,
            // getDeclaredField throws NoSuchFieldException.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // commit writes synchronously, so the URL is stored before any component built afterwards
        // reads it.
        app().getSharedPreferences("drarovelPrefs", 0).edit().putString("prefFeedBaseUrl", feedBaseUrl).commit();
    }

    /** Fills the store from the feed, as the app's download does. */
    public static void loadFeed() {
        AlertRepository.factory.getInstance(app()).fetchAlerts(app());
    }

    /** The host's part: runs each DownloadService the app started, then idles until done says so. */
    public static void runStartedServices(BooleanSupplier done) throws Exception {
        Intent started;
        // Drains the whole queue of started services. Intents for any other service are taken off
        // the queue and dropped.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                // Flags 0 and start id 1.
                Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            }
        }
        idleUntil(done);
    }

    /** Idles the main looper until done says so (at most 30 s: background threads answer through it). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked after the first idle, so idleUntil(() -> true) idles exactly
        // once.
        long deadline = System.currentTimeMillis() + 30_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The short sleep lets background threads post their results to the main looper before
            // it is idled again.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("timed out");
    }
}
