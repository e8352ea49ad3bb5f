/*
 * Declares a Retrofit interface that fetches an RSS feed as an RSSFeed, with base URL constants
 * mirrored on a companion object.
 */
package com.mivalix.drarovel.model.webdata;

import retrofit2.Call;

import retrofit2.http.GET;

public interface GDACSServiceProxy {
    public static final Companion companion = Companion.$$INSTANCE;
    public static final String GDACSS_ALERT_PATH = "xml/rss.xml";
    public static final String GDACS_DMA_ENDPOINT = "https://dma.gdacs.org/";
    public static final String GDACS_SVC_ENDPOINT = "https://www.gdacs.org/";

    public static final class Companion {
        public static final String GDACSS_ALERT_PATH = "xml/rss.xml";
        public static final String GDACS_DMA_ENDPOINT = "https://dma.gdacs.org/";
        public static final String GDACS_SVC_ENDPOINT = "https://www.gdacs.org/";
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }

    /**
     * The relative path resolves against the base URL of whichever Retrofit instance creates this
     * proxy.
     */
    @GET(GDACSS_ALERT_PATH)
    Call<RSSFeed> loadRSSFeed();
}
