package com.mivalix.drarovel.model.webdata;

import q3.b_2;

import s3.f_2;

public interface GDACSServiceProxy {
    public static final Companion companion = Companion.$$INSTANCE;
    /**
     * The Companion repeats these three constants. Keep both copies equal when a value changes.
     */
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

    @f_2("xml/rss.xml")
    b_2<RSSFeed> loadRSSFeed();
}
