/*
 * Drives each module of the sample app under Robolectric the way a user would: launch the app,
 * pick a menu entry by module id, idle the main looper, then inspect the fragment in the sliding
 * pane, its WebView, its list adapter or its recycled rows. Link handling is tested by calling the
 * WebView client's shouldOverrideUrlLoading directly, then reading the next started Intent or the
 * latest toast. Tests that swap the app or module JSON served by AppRunner's backend reset it to
 * null in a finally block, so later tests get the backend's own data. The activity field is shared
 * by the helpers and is replaced when the device is turned.
 */
package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.jalvora.id_941767531725587529.application.util.PushChannelHelper;
import com.jalvora.id_941767531725587529.modules.GenericContentFragment;
import com.jalvora.id_941767531725587529.modules.GenericWebFragment;
import com.jalvora.id_941767531725587529.modules.mGallery.MGalleryImageViewer;
import com.jalvora.id_941767531725587529.modules.mNews.NewsListItems;
import com.jalvora.id_941767531725587529.modules.mTopics.MTopicContent;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M1 to M6: each module opened from the sample app's menu, as the user opens it
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    /**
     * Set by open and replaced by keptOffTheTurnedActivity; shown, the string lookups and every
     * later step read it, so each test must call open before anything else.
     */
    private Activity activity;

    /** Starts the app and opens the menu entry of that module */
    private Fragment open(String modId) throws Exception {
        // Each call launches the app anew with a launcher intent and overwrites the activity
        // field, so a test never reuses an activity left by another.
        activity = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The idle rounds let the start screen settle before the menu entry is chosen. Afterwards
        // the module fragment is looked up by the tag it was added under, which is its module id;
        // a wrong id gives null here.
        AppRunner.idle(5);
        AppRunner.choose(activity, modId);
        AppRunner.idle(10);
        return activity.getFragmentManager().findFragmentByTag(modId);
    }

    /**
     * The fragment now filling the sliding pane. Unlike the fragment that open returned, this
     * changes after taps, module links and back presses.
     */
    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.container_slidingpane);
    }

    /**
     * Takes the next activity start that Robolectric's shadow application recorded; each call
     * removes one, so every link is checked right after it is sent.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Collects the row titles of the first ListView in the fragment. An item may be a news item, a
     * topic message or an RSS item; any other type fails the last cast.
     */
    private static List<String> titles(Fragment fragment) throws InterruptedException {
        ListView list = NavigationModesTest.find(fragment.getView(), ListView.class);
        // The adapter is only set once the module's data has arrived, so up to 100 idle rounds are
        // spent waiting. If it never comes, getCount below throws a NullPointerException.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            AppRunner.idle();
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof NewsListItems ? ((NewsListItems) item).getTitle()
                    : item instanceof MTopicContent ? ((MTopicContent) item).getTitle()
                    : ((com.jalvora.id_941767531725587529.application.util.rssReader.RssItem) item).getTitle());
        }
        return titles;
    }

    private void tap(Fragment fragment, int position) throws InterruptedException {
        // Robolectric's shadow clicks the row; the idle afterwards lets the resulting fragment
        // change finish before shown() is read.
        shadowOf(NavigationModesTest.find(fragment.getView(), ListView.class)).performItemClick(position);
        AppRunner.idle(10);
    }

    @Test
    public void contentLinksOpenTheModuleMailPhoneAndWeb() throws Exception {
        // Module 100's page routes four kinds of link. A module event link replaces the pane with
        // module 101. A mailto link becomes a chooser wrapping an ACTION_SEND with the address in
        // EXTRA_EMAIL. A tel link becomes ACTION_DIAL. An address without a scheme gets http added
        // and opens with ACTION_VIEW.
        Fragment content = open("100");
        // The WebView is taken once and kept. The mail, phone and web links below go through
        // module 100's client even after the pane has switched to module 101.
        WebView webView = StartTest.findWebView(content.getView());
        AppRunner.idle(10);
        // the body's text is in the text colour, on the foreground
        assertTrue(StartTest.shownHtml(content).contains("body { width:100%; margin:0; background: #FFFFFF; color:#333333;"));

        // The event link names the target module in its id query parameter, here 101.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sptevent://module.event?id=101");
        AppRunner.idle(10);
        assertEquals("101", shown().getTag());
        assertTrue(StartTest.shownHtml(shown()).contains("We build apps"));

        // Each of these starts exactly one activity, and nextStarted consumes it before the next
        // link is sent.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@example.org");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("info@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+4912345");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+4912345"), dial.getData());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "www.example.org/page");
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.example.org/page"), web.getData());
    }

    /** A device where no app dials, texts or browses, as a tablet: the page says so */
    private void linksNoAppOpens(WebView page, String... links) {
        // While checkActivities is on, Robolectric fails any start that no activity resolves. Each
        // link should then end in the toast built from intent_fail with the link itself, not in a
        // crash. The check is turned off again so that later starts in the test resolve as before.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String link : links) {
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
            assertEquals(String.format(activity.getString(R.string.intent_fail), link), ShadowToast.getTextOfLatestToast());
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    @Test
    public void smsLinksGiveTheNumberAndLinksNoAppOpensAreToldNotFatal() throws Exception {
        // Three screens get the same check. List entry 2 opens a web page, 103 is the web module
        // and 100 is the content module. On each, smsto is rewritten to an sms uri for the same
        // number, and links that no app handles give the toast.
        Fragment list = open("107");
        tap(list, 2);
        WebView page = StartTest.findWebView(shown().getView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "smsto:+4912345");
        assertEquals(Uri.parse("sms:+4912345"), nextStarted().getData());
        // The external scheme is only checked on the list's web page.
        linksNoAppOpens(page, "tel:+4912345", "smsto:+4912345", "external://example.org");

        AppRunner.choose(activity, "103");
        page = StartTest.findWebView(shown().getView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "smsto:+4912345");
        assertEquals(Uri.parse("sms:+4912345"), nextStarted().getData());
        linksNoAppOpens(page, "tel:+4912345", "smsto:+4912345");

        AppRunner.choose(activity, "100");
        linksNoAppOpens(StartTest.findWebView(shown().getView()), "tel:+4912345", "http://www.example.org/page");
    }

    @Test
    public void aWebPageKeepsThePageOpenedInItWhenTheDeviceTurns() throws Exception {
        // Entry 2's page loads a link inside itself. After the turn, the same fragment instance is
        // shown and its WebView still reports that link as last loaded, so the page was kept and
        // not rebuilt.
        Fragment list = open("107");
        tap(list, 2);
        Fragment web = shown();
        WebView page = StartTest.findWebView(web.getView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/contact");
        keptOffTheTurnedActivity(web);
        assertSame(web, shown());
        assertEquals("https://example.org/contact", shadowOf(page).getLastLoadedUrl());

        // The web module is turned as well, here only to check that its views let go of the old
        // activity.
        AppRunner.choose(activity, "103");
        keptOffTheTurnedActivity(shown());
    }

    /** Turns the device: the views the fragment kept hold no reference to the activity that was left */
    private void keptOffTheTurnedActivity(Fragment fragment) throws InterruptedException {
        // Kept to compare against after recreate. Only the fragment's root view and its direct
        // children are checked; any of them still holding this context would keep the destroyed
        // activity reachable.
        Activity turned = activity;
        activity = AppRunner.recreate();
        AppRunner.idle(10);
        ViewGroup kept = (ViewGroup) fragment.getView();
        assertNotSame(turned, kept.getContext());
        for (int i = 0; i < kept.getChildCount(); i++) {
            assertNotSame(turned, kept.getChildAt(i).getContext());
        }
    }

    @Test
    public void aWebModuleOpeningLinksOutsideStillDoesAfterTheUserComesBack() throws Exception {
        // Module 103 is served with a web entry whose navigation is new, so links leave the page
        // and start an outside activity. The finally block removes this override.
        AppRunner.backend().setModule("103", "{\"id\": \"103\", \"app_id\": \"941767531725587529\", \"mod_type\": \"511438215601718978\", "
                + "\"name\": \"Website\", \"classes\": {\"web\": [{\"url\": \"https://example.org/\", \"navigation\": \"new\"}]}}");
        try {
            WebView page = StartTest.findWebView(open("103").getView());
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/a");
            assertEquals(Uri.parse("https://example.org/a"), nextStarted().getData());
            // Leaving and coming back runs the pause and resume path. The same WebView must still
            // send the second link to an outside app.
            AppRunner.leave();
            AppRunner.comeBack();
            AppRunner.idle(10);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/b");
            assertEquals(Uri.parse("https://example.org/b"), nextStarted().getData());
        } finally {
            AppRunner.backend().setModule("103", null);
        }
    }

    @Test
    public void webPageLoadsItsUrl() throws Exception {
        Fragment web = open("103");
        // The web module loads the url from its module data, with nothing added.
        assertEquals("https://example.org/", shadowOf(StartTest.findWebView(web.getView())).getLastLoadedUrl());
    }

    @Test
    public void pdfLoadsInTheViewer() throws Exception {
        Fragment pdf = open("104");
        // The PDF module Uri-encodes its file's url and passes it as the url parameter of the
        // Google Docs viewer, with embedded=true.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode("https://example.org/brochure.pdf"),
                shadowOf(StartTest.findWebView(pdf.getView())).getLastLoadedUrl());
    }

    @Test
    public void rssFeedListsTheServedItemsAndOpensOneAsContent() throws Exception {
        Fragment feed = open("105");
        // The titles keep the order the feed serves. Tapping the first row opens a
        // GenericContentFragment, and its html argument carries the item's body.
        assertEquals(Arrays.asList("A new app", "Summer hours"), titles(feed));
        tap(feed, 0);
        assertTrue(shown() instanceof GenericContentFragment);
        assertTrue(shown().getArguments().getString("html").contains("here is all about it"));
    }

    @Test
    public void newsAreNewestFirstAndOpenAsContent() throws Exception {
        Fragment news = open("106");
        // Sorted newest first; the item without a date comes last.
        assertEquals(Arrays.asList("Latest news", "Older news", "Undated news"), titles(news));
        // the row of the latest news (Bob, a date) reused for the undated news without an author
        ListView list = NavigationModesTest.find(news.getView(), ListView.class);
        // getView(0, null) builds a row filled from the first item. Passing that row as
        // convertView for position 2 makes the adapter reuse it, so the author and date must be
        // cleared, not left showing the first item's values.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertEquals("", ((TextView) field(row.getTag(), "textViewAuthor")).getText().toString());
        assertEquals("", ((TextView) field(row.getTag(), "textViewDate")).getText().toString());
        // Row 1 is the older news, whose body is checked.
        tap(news, 1);
        assertTrue(StartTest.shownHtml(shown()).contains("The first news."));
    }

    @Test
    public void listItemsOpenTheirModuleContentOrWebPage() throws Exception {
        Fragment list = open("107");
        assertEquals(Arrays.asList("About us", "Opening hours", "Our web site"), titles(list));
        // Entry 0 links to module 101, which replaces the pane under that tag. Back brings the
        // list back as the shown fragment, and that list is tapped next.
        tap(list, 0);
        assertEquals("101", shown().getTag());

        activity.onBackPressed();
        AppRunner.idle(10);
        // Entry 1 carries its own content. Entry 2 opens a GenericWebFragment whose url argument
        // is the linked page.
        tap(shown(), 1);
        assertTrue(StartTest.shownHtml(shown()).contains("Monday to Friday"));

        activity.onBackPressed();
        AppRunner.idle(10);
        tap(shown(), 2);
        assertTrue(shown() instanceof GenericWebFragment);
        assertEquals("https://example.org/", shown().getArguments().getString("url"));
    }

    @Test
    public void topicsSubscribedShowTheirMessagesAndNoneWithoutSubscription() throws Exception {
        // Module 109 starts with no topic subscribed, so its topic popup is already open. The
        // popup window and the button are reached through private fields and child indexes.
        Fragment topics = open("109");
        // with no subscription the topic popup opens; the first topic's button subscribes to it
        PopupWindow popup = (PopupWindow) field(topics, "popupWindowTopics");
        ListView topicList = NavigationModesTest.find(popup.getContentView(), ListView.class);
        ViewGroup sport = (ViewGroup) topicList.getAdapter().getView(0, null, topicList);
        // Child 1 of a topic row is its subscribe button; the same click toggles between
        // subscribing and unsubscribing.
        sport.getChildAt(1).performClick();
        AppRunner.idle(10);

        // Subscribing has three effects checked here: a OneSignal tag set to the string "true";
        // the topic stored in PushChannelHelper's channel list for this app id; and a messages
        // request whose where parameter is the Uri-encoded JSON list of subscribed topic ids.
        assertEquals("true", OneSignal.getTags().get("sport"));
        assertEquals(Arrays.asList("sport"), new PushChannelHelper(activity, "941767531725587529").getChannelList());
        assertTrue(AppRunner.backend().requests().contains(
                "GET /api/mods_data/109/messages?where=" + Uri.encode("{\"topic_id\":[\"sport\"]}")));
        assertEquals(Arrays.asList("Match on Sunday", "Training"), titles(topics));
        // the add button has the design's button colour
        assertEquals(Color.parseColor("#1E6FD9"), ((FloatingActionButton) field(topics, "floatingActionButton")).getBackgroundTintList().getDefaultColor());
        // a row shown again for another topic shows that topic's state: subscribed (the cross turned) or not
        ViewGroup row = (ViewGroup) topicList.getAdapter().getView(0, null, topicList);
        // The subscribed topic's row has an animation on the view inside its button. Reusing that
        // row for topic 1, which is not subscribed, must clear the animation.
        assertNotNull(((ViewGroup) row.getChildAt(1)).getChildAt(1).getAnimation());
        topicList.getAdapter().getView(1, row, topicList);
        assertNull(((ViewGroup) row.getChildAt(1)).getChildAt(1).getAnimation());
        // Message row 1 opens as content.
        tap(topics, 1);
        assertTrue(StartTest.shownHtml(shown()).contains("Training on Tuesday."));

        activity.onBackPressed();
        AppRunner.idle(10);
        // the same button unsubscribes: no messages then
        ((ViewGroup) topicList.getAdapter().getView(0, null, topicList)).getChildAt(1).performClick();
        AppRunner.idle(10);
        // Unsubscribing sets the tag to the string "false", empties the channel list and leaves
        // the message list with no rows.
        assertEquals("false", OneSignal.getTags().get("sport"));
        assertTrue(new PushChannelHelper(activity, "941767531725587529").getChannelList().isEmpty());
        assertEquals(0, NavigationModesTest.find(topics.getView(), ListView.class).getAdapter().getCount());
    }

    @Test
    public void topicMessagesTheServerDoesNotGiveEndTheLoading() throws Exception {
        // Reads the backend's JSON files relative to the working directory and edits them by plain
        // string replacement. If a file's spacing differs from the searched text, nothing is
        // replaced and the test runs on unchanged data.
        String app = new String(Files.readAllBytes(Paths.get("stubs/backend/data/apps/941767531725587529.json")), StandardCharsets.UTF_8);
        String module = new String(Files.readAllBytes(Paths.get("stubs/backend/data/modules/109.json")), StandardCharsets.UTF_8);
        // topics in a module whose messages the server does not have (404)
        AppRunner.backend().setApp("941767531725587529", app.replace("\"id\": \"101\", \"mod_type\": \"511445716158121685\"",
                "\"id\": \"101\", \"mod_type\": \"208476396257805467\""));
        // The app entry for module 101 gets another mod_type, and 101 is served with module 109's
        // JSON under the id 101. The topics screen then asks for messages at a module id the
        // backend has none for.
        AppRunner.backend().setModule("101", module.replace("\"id\": \"109\"", "\"id\": \"101\""));
        try {
            Fragment topics = open("101");
            PopupWindow popup = (PopupWindow) field(topics, "popupWindowTopics");
            ListView topicList = NavigationModesTest.find(popup.getContentView(), ListView.class);
            ((ViewGroup) topicList.getAdapter().getView(0, null, topicList)).getChildAt(1).performClick();
            AppRunner.idle(10);
            assertTrue(AppRunner.backend().requests().contains(
                    "GET /api/mods_data/101/messages?where=" + Uri.encode("{\"topic_id\":[\"sport\"]}")));
            // After the failed request the loading spinner must be hidden, not left showing.
            assertEquals(View.GONE, ((View) field(topics, "progressBarLoading")).getVisibility());
        } finally {
            AppRunner.backend().setApp("941767531725587529", null);
            AppRunner.backend().setModule("101", null);
        }
    }

    @Test
    public void boilerplateCardsGetTheirImagesFromTheCatService() throws Exception {
        Fragment cats = open("110");
        // The extra idle rounds cover the image list request and the image downloads that follow.
        AppRunner.idle(20);
        RecyclerView cards = NavigationModesTest.find(cats.getView(), RecyclerView.class);
        // Three cards match results_per_page=3 in the list request; the first two image files must
        // have been fetched.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertTrue(AppRunner.backend().requests().contains("GET /api/images/get?format=xml&size=med&results_per_page=3"));
        assertTrue(AppRunner.backend().requests().contains("GET /images/cat1.png"));
        assertTrue(AppRunner.backend().requests().contains("GET /images/cat2.png"));
    }

    @Test
    public void galleryGridOpensTheViewerAtTheTappedImageAndPages() throws Exception {
        Fragment gallery = open("108");
        GridView grid = NavigationModesTest.find(gallery.getView(), GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping cell 1 opens the viewer, tagged IMAGEVIEWER, with the pager on page 1 and that
        // image's name in the action bar. Paging to 0 makes it fetch the first image.
        shadowOf(grid).performItemClick(1);
        AppRunner.idle(10);

        assertEquals("IMAGEVIEWER", shown().getTag());
        assertEquals("Grey cat", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        ViewPager pager = NavigationModesTest.find(shown().getView(), ViewPager.class);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(0, false);
        AppRunner.idle(10);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppRunner.backend().requests().contains("GET /images/cat1.png"));

        // closed, the viewer leaves none of its pages behind
        activity.onBackPressed();
        AppRunner.idle(10);
        assertEquals("108", shown().getTag());
        // The viewer's pages are fragments of their own, so none of them may still be registered
        // with the fragment manager after back.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            assertFalse(fragment instanceof MGalleryImageViewer.PlaceholderFragment);
        }
    }

    /**
     * Reads a private field by name through reflection. getDeclaredField only searches the
     * object's own class, so a field declared in a superclass throws NoSuchFieldException.
     */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
