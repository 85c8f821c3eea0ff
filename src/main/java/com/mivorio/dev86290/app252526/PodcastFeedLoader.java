/*
 * Pull-parses the feed bytes, building one AudioItemBuilder per item element and adding its built
 * track to the items list, which is also the result's track list. Text is gathered between a start
 * tag and the next end tag, so each child element's value is its trimmed text. Elements outside an
 * item are ignored, and because namespaces are processed, itunes:duration arrives under its local
 * name duration. parse clears the previous items first, so an earlier result's tracks change when
 * the loader is reused.
 */
package com.mivorio.dev86290.app252526;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses an RSS podcast feed: each item with an enclosure becomes a downloadable episode with its
 * title, enclosure url, description, date and duration (itunes:duration, as seconds or h:m:s).
 */
final class PodcastFeedLoader implements PlaylistLoader {
    /**
     * Returned by getItems and placed in each result, so it is shared with them rather than
     * copied.
     */
    private final ArrayList items = new ArrayList();
    private boolean ready;

    @Override
    public final boolean isReady() {
        return this.ready;
    }

    @Override
    public final List getItems() {
        return this.items;
    }

    @Override
    public final void reset() {
        this.items.clear();
        this.ready = false;
    }

    @Override
    public final PlaylistResult parse(ByteArrayInputStream inStream, String url, String title, String fileExtension,
            StreamFormat streamFormat, String format) {
        reset();
        PlaylistResult result = new PlaylistResult();
        result.info = new PlaylistInfo();
        result.info.url = url;
        result.info.title = title;
        result.tracks = this.items;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(inStream, null);
            AudioItemBuilder item = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    // Clears the text of the previous element so that a value holds only this
                    // element's text.
                    text.setLength(0);
                    if ("item".equals(name)) {
                        item = new AudioItemBuilder();
                        item.trackType = TrackType.PODCAST;
                    } else if (item != null && "enclosure".equals(name) && parser.getAttributeValue(null, "url") != null) {
                        item.url = parser.getAttributeValue(null, "url");
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && item != null) {
                    String value = text.toString().trim();
                    if ("title".equals(name)) {
                        item.title = value;
                    } else if ("description".equals(name)) {
                        // an empty description is none, as a missing one is
                        item.description = value.length() > 0 ? value : null;
                    } else if ("pubDate".equals(name)) {
                        // a date is kept only when it can be read
                        item.date = DateParser.parse(value) != null ? value : "";
                    } else if ("duration".equals(name)) {
                        item.duration = seconds(value);
                    } else if ("item".equals(name)) {
                        // Only items with a non-empty url become tracks.
                        if (item.url.length() > 0) {
                            this.items.add(item.build());
                        }
                        item = null;
                    }
                }
            }
            // a feed cut short ends with its elements still open
            this.ready = result.complete = parser.getDepth() == 0;
        } catch (XmlPullParserException | IOException e) {
            // Malformed XML or a read error leaves ready false, as reset set it, and keeps any
            // tracks added before the failure.
            result.complete = false;
        }
        return result;
    }

    /**
     * Folds the colon-separated parts as base 60: "1:02:03" gives ((1*60)+2)*60+3 = 3723, and "45"
     * gives 45. Any non-numeric part, or an empty value, gives 0.
     */
    private static int seconds(String duration) {
        int seconds = 0;
        try {
            for (String part : duration.split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        return seconds;
    }
}
