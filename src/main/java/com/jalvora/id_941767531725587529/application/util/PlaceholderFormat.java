/*
 * Fills {identifier} placeholders in a fixed text. with() records each replacement and returns
 * this for chaining, and replacePlaceholder() applies them all to a copy, so from("Hi
 * {name}").with("name", "Ann") yields "Hi Ann".
 */
package com.jalvora.id_941767531725587529.application.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class PlaceholderFormat {
    private final String text;
    private final Map<String, String> tags = new HashMap<>();

    public static PlaceholderFormat from(String text) {
        return new PlaceholderFormat(text);
    }

    private PlaceholderFormat(String text) {
        this.text = text;
    }

    public PlaceholderFormat with(String identifier, String value) {
        // The identifier goes into a regex with only the braces escaped, and calling with twice
        // for one identifier keeps the last value.
        tags.put("\\{" + identifier + "\\}", value);
        return this;
    }

    public String replacePlaceholder() {
        String text = this.text;
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            // values are inserted literally, so '$' or '\' in them are not treated as group references
            text = text.replaceAll(tag.getKey(), Matcher.quoteReplacement(tag.getValue()));
        }
        return text;
    }
}
