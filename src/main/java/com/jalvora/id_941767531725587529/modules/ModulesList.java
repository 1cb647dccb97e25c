/*
 * Maps each module kind in EModules to a Module that pairs the fragment class rendering it with
 * that kind's ID, and answers two lookups: finding a Module by a type key, and telling whether a
 * fragment class is a product module. The single instance is built lazily by getInstance, whose
 * private constructor fills both tables once; after that, callers only read them. Several kinds
 * share one fragment class: CONTENT_OLD, CONTENT_FREE and CONTENT_PREMIUM all map to MContent, and
 * WEBPAGE_OLD and WEBPAGE_NEW both map to MWeb.
 */
package com.jalvora.id_941767531725587529.modules;

import com.jalvora.id_941767531725587529.modules.mBoilerPlate.MBoilerPlate;
import com.jalvora.id_941767531725587529.modules.mContent.MContent;
import com.jalvora.id_941767531725587529.modules.mDirections.MDirections;
import com.jalvora.id_941767531725587529.modules.mForms.MForm;
import com.jalvora.id_941767531725587529.modules.mGallery.MGallery;
import com.jalvora.id_941767531725587529.modules.mListview.MListView;
import com.jalvora.id_941767531725587529.modules.mLocation.MLocations;
import com.jalvora.id_941767531725587529.modules.mNews.MNews;
import com.jalvora.id_941767531725587529.modules.mPdfViewer.MPdfViewer;
import com.jalvora.id_941767531725587529.modules.mProductList.MProductList;
import com.jalvora.id_941767531725587529.modules.mQRScanner.MQRScanner;
import com.jalvora.id_941767531725587529.modules.mQuiz.MQuiz;
import com.jalvora.id_941767531725587529.modules.mRSSFeed.MRSSFeed;
import com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed.MSocialFeedFragment;
import com.jalvora.id_941767531725587529.modules.mTopics.MTopics;
import com.jalvora.id_941767531725587529.modules.mWeb.MWeb;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

//This class contains a list of all the existing Modules
//With reference of there content type and their fragment Class
public final class ModulesList {
    /**
     * The shared instance, which stays null until the first getInstance call creates it.
     */
    private static ModulesList instance = null;

    /**
     * EnumMap iterates its keys in enum declaration order, so that order also decides which entry
     * getModuleForTypeID checks first.
     */
    private EnumMap<EModules, Module> modules;
    /**
     * Fragment classes that count as product modules; the constructor adds only MProductList.
     */
    private final ArrayList<Class> productModules;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ModulesList getInstance() {
        if (instance == null)
            instance = new ModulesList();
        return instance;
    }

    private ModulesList() {
        modules = new EnumMap<>(EModules.class);

        // Each Module gets its fragment class and the ID of the same enum constant it is stored
        // under, so a Module found by key also reports the matching ID.
        modules.put(EModules.CONTENT_OLD, new Module(MContent.class, EModules.CONTENT_OLD.getID()));
        modules.put(EModules.CONTENT_FREE, new Module(MContent.class, EModules.CONTENT_FREE.getID()));
        modules.put(EModules.CONTENT_PREMIUM, new Module(MContent.class, EModules.CONTENT_PREMIUM.getID()));
        modules.put(EModules.LIST_ITEM, new Module(MListView.class, EModules.LIST_ITEM.getID()));
        modules.put(EModules.WEBPAGE_OLD, new Module(MWeb.class, EModules.WEBPAGE_OLD.getID()));
        modules.put(EModules.WEBPAGE_NEW, new Module(MWeb.class, EModules.WEBPAGE_NEW.getID()));
        modules.put(EModules.GALLERY, new Module(MGallery.class, EModules.GALLERY.getID()));
        modules.put(EModules.DESTINATION, new Module(MDirections.class, EModules.DESTINATION.getID()));
        modules.put(EModules.QR, new Module(MQRScanner.class, EModules.QR.getID()));
        modules.put(EModules.NEWS_ITEM, new Module(MNews.class, EModules.NEWS_ITEM.getID()));
        modules.put(EModules.TOPICS, new Module(MTopics.class, EModules.TOPICS.getID()));
        modules.put(EModules.PDF, new Module(MPdfViewer.class, EModules.PDF.getID()));
        modules.put(EModules.RSS, new Module(MRSSFeed.class, EModules.RSS.getID()));
        modules.put(EModules.SETTINGS, new Module(MQuiz.class, EModules.SETTINGS.getID()));
        modules.put(EModules.FORMS, new Module(MForm.class, EModules.FORMS.getID()));
        modules.put(EModules.MARKER, new Module(MLocations.class, EModules.MARKER.getID()));
        modules.put(EModules.PRODUCT, new Module(MProductList.class, EModules.PRODUCT.getID()));
        modules.put(EModules.SOCIAL_FEED, new Module(MSocialFeedFragment.class, EModules.SOCIAL_FEED.getID()));
        modules.put(EModules.BOILERPLATE, new Module(MBoilerPlate.class, EModules.BOILERPLATE.getID()));

        productModules = new ArrayList<>();
        productModules.add(MProductList.class);
    }

    /**
     * Scans the entries in enum order and returns the Module of the first EModules whose getKey()
     * equals the given key, or null when none matches, so callers must handle an unknown key.
     */
    public Module getModuleForTypeID(String key) {
        for (Map.Entry<EModules, Module> entry : modules.entrySet()) {
            if (entry.getKey().getKey().equals(key))
                return entry.getValue();
        }
        return null;
    }


    /**
     * List.contains compares the classes with equals, so only MProductList itself matches and a
     * subclass of it returns false.
     */
    public boolean isFragmentProductModule(Class fragmentClass) {
        return productModules.contains(fragmentClass);
    }


}
