package com.jalvora.id_941767531725587529.application.util.rssReader;

import com.jalvora.id_941767531725587529.application.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads an RSS 2.0 feed and reads its items. getItems() blocks on the network, so call it off the UI thread
 */
public class RssReader {

    private static final String TAG = RssReader.class.getSimpleName();

    private static final String NAMESPACE_CONTENT = "http://purl.org/rss/1.0/modules/content/";
    private static final String NAMESPACE_DC = "http://purl.org/dc/elements/1.1/";
    private static final String NAMESPACE_MEDIA = "http://search.yahoo.com/mrss/";

    /**
     * In milliseconds, used for both the connect and the read timeout: 30 s each.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Group 1 is the src value in single or double quotes. An unquoted src does not match.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private String url;

    public RssReader(String url) {
        this.url = url;
    }

    /**
     * The items of the feed in feed order. On a network or parse error the items read until then
     * are returned (possibly none); no exception is thrown.
     */
    public List<RssItem> getItems() {
        ArrayList<RssItem> items = new ArrayList<>();
        InputStream is = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            is = connection.getInputStream();
            XmlPullParserFactory parseFactory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes content:encoded, dc:creator and media:* match by URI,
            // whatever prefix the feed uses.
            parseFactory.setNamespaceAware(true);
            XmlPullParser parser = parseFactory.newPullParser();
            // the encoding comes from the xml declaration
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getNamespace is "" for elements without a namespace. Only such <item> elements
                // are read.
                if (eventType == XmlPullParser.START_TAG && parser.getNamespace().isEmpty() && parser.getName().equals("item")) {
                    // readItem leaves the parser on </item>, so next() continues after the item.
                    items.add(readItem(parser));
                }
                eventType = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            // Any error ends the loop; the items added so far are still returned.
            Log.e(TAG, "Could not read feed " + url + ": " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    // The parser is on <item>; returns with the parser on </item>
    private RssItem readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        String title = "";
        String link = "";
        String description = "";
        String content = "";
        String imageUrl = "";
        String author = null;
        Date pubDate = null;

        // Depth of <item>. Only the end tag at this depth ends the item, so nested elements do not
        // end it early.
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();

                if (namespace.isEmpty()) {
                    switch (name) {
                        case "title":
                            title = readText(parser);
                            break;
                        case "link":
                            link = readText(parser);
                            break;
                        case "description":
                            description = readText(parser);
                            break;
                        case "author":
                            // dc:creator is preferred, it is a name and not an e-mail address
                            if (author == null) {
                                author = readText(parser);
                            }
                            break;
                        case "pubDate":
                            // The last pubDate wins. An unreadable one gives null.
                            pubDate = parseDate(readText(parser));
                            break;
                        case "enclosure":
                            // The first image enclosure wins.
                            if (imageUrl.isEmpty() && isImage(parser)) {
                                imageUrl = getUrlAttribute(parser);
                            }
                            break;
                    }
                } else if (namespace.equals(NAMESPACE_CONTENT) && name.equals("encoded")) {
                    // readText leaves the parser on the end tag, so the next() below moves past
                    // it.
                    content = readText(parser);
                } else if (namespace.equals(NAMESPACE_DC) && name.equals("creator")) {
                    // dc:creator always replaces an author read before it.
                    author = readText(parser);
                } else if (namespace.equals(NAMESPACE_MEDIA) && (name.equals("content") || name.equals("thumbnail"))) {
                    // a media:thumbnail may be nested in a media:content of a video, so media:content is not skipped
                    if (imageUrl.isEmpty() && (name.equals("thumbnail") || isImage(parser))) {
                        // Only an attribute is read, so the loop goes on into the children of
                        // media:content.
                        imageUrl = getUrlAttribute(parser);
                    }
                }
            }
            eventType = parser.next();
        }

        // Fallback order: enclosure or media image, then the first <img> in content, then the one
        // in description. The result stays "" when none is found.
        if (imageUrl.isEmpty()) {
            imageUrl = findFirstImage(content);
        }
        if (imageUrl.isEmpty()) {
            imageUrl = findFirstImage(description);
        }

        return new RssItem(title, link, description, content, imageUrl, author, pubDate);
    }

    // All text (CDATA included) up to the end tag of the current element; returns with the parser on that end tag
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        int eventType = parser.next();
        // The END_DOCUMENT check stops the loop on a truncated document.
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (eventType == XmlPullParser.TEXT) {
                // With next(), CDATA sections arrive as TEXT events, so they are collected here.
                text.append(parser.getText());
            }
            eventType = parser.next();
        }
        // Trimmed, and "" for an empty element.
        return text.toString().trim();
    }

    // enclosure and media:content: an image unless its medium or mime type says otherwise
    private boolean isImage(XmlPullParser parser) {
        // Attributes are looked up without a namespace. A missing attribute counts as an image.
        String medium = parser.getAttributeValue(null, "medium");
        String type = parser.getAttributeValue(null, "type");
        // For example, type "audio/mpeg" or medium "video" is not an image.
        return (medium == null || medium.equals("image")) && (type == null || type.startsWith("image/"));
    }

    private String getUrlAttribute(XmlPullParser parser) {
        String url = parser.getAttributeValue(null, "url");
        return url != null ? url.trim() : "";
    }

    private String findFirstImage(String html) {
        Matcher matcher = IMG_SRC.matcher(html);
        // Unescapes &amp; in the src, as found in entity-escaped HTML.
        return matcher.find() ? matcher.group(1).replace("&amp;", "&") : "";
    }

    // RFC 822 date, e.g. "Tue, 02 May 2017 10:00:00 +0000" or "... GMT"; null if it can not be read
    private Date parseDate(String date) {
        // A new instance per call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // English month names on any device locale. For parsing, Z also accepts zone names like
        // GMT.
        SimpleDateFormat rfc822 = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US);
        try {
            // The optional leading weekday and comma are removed first. parse ignores trailing
            // text.
            return rfc822.parse(date.replaceFirst("^[A-Za-z]+,\\s*", ""));
        } catch (ParseException e) {
            return null;
        }
    }
}
