/*
 * Abstract base for social-feature text such as like and comment labels, date wording and comment
 * actions, with each subclass supplying the strings. Callers register observers, and
 * notifyAllObservers calls updateSocialTranslations on each one so that views can refresh.
 */
package com.jalvora.id_941767531725587529.translation;

import android.content.Context;

import com.jalvora.id_941767531725587529.application.util.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public abstract class SocialTranslation extends Translation {

    public final static String TAG = SocialTranslation.class.getSimpleName();

    public abstract String getLike();

    public abstract String getLikes();

    public abstract String getComment();

    public abstract String getComments();

    public abstract String translateDate(CharSequence formattedUpdateDate);

    public abstract String translateDate(Date date, TimeZone timezone) throws ParseException;

    public abstract String getPost();

    public abstract String getNoLikes();

    public abstract String getReportComment();

    public abstract String getRemoveComment();

    public abstract String getPlaceholderAddComment();

    public interface SocialTranslationObserver {
        void updateSocialTranslations();
    }

    /**
     * Because this is a HashSet, attaching the same observer twice keeps one entry, and the
     * notification order is not defined.
     */
    final Set<SocialTranslationObserver> observers = new HashSet<>();

    public void attachObserver(SocialTranslationObserver observer) {
        observers.add(observer);
    }

    public void detachObserver(SocialTranslationObserver observer) {
        observers.remove(observer);
    }

    /**
     * The set is iterated directly, so callbacks must not attach or detach observers during this
     * loop.
     */
    public void notifyAllObservers() {
        for (SocialTranslationObserver observer : observers) {
            // This is logged once per observer, not once per notification.
            Log.d(TAG, "Updating observers ...");
            observer.updateSocialTranslations();
        }
    }

    public SocialTranslation(Context base, String category, String appId) {
        super(base, category, appId);
        // url is inherited from Translation and is read only after super has run.
        Log.d(TAG, "url for social translation: " + url);
    }

}
