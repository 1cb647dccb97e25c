/*
 * Checks the social modules against the backend's social service: the feed of module 120, likes,
 * comments on a post, reporting a comment, verification of an unverified user, and the parsing of
 * post timestamps. Each flow registers a user with the backend, logs in through SocialActivity in
 * login mode, and opens the feed from the menu of a fresh launch. The post fragment is reached by
 * clicking the feed's first row. The backend's request log is searched for method-and-path strings
 * to confirm which calls were made. Private fragment state such as commentsList and the dialogs is
 * read by reflection, and the whole class runs with Tokyo as the default time zone.
 */
package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvora.id_941767531725587529.enduser.SocialActivity;
import com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed.SocialFeedItem;
import com.jalvora.id_941767531725587529.translation.CommonSocialTranslation;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M17: the feed lists the served posts with their counts; a logged-in user likes and unlikes a post
 */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

    /**
     * Holds the default zone from before the class so that backHome can restore it for other test
     * classes.
     */
    private static TimeZone zone;

    /** The device is in a time zone other than UTC, as most are */
    @BeforeClass
    public static void inTokyo() {
        zone = TimeZone.getDefault();
        // Tokyo is UTC+9, so a timestamp read as local time instead of UTC would be off by nine
        // hours, which postTimesAreReadAsTheUtcTheyAre would catch.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @AfterClass
    public static void backHome() {
        TimeZone.setDefault(zone);
    }

    private static void logIn(String email, String password) throws Exception {
        // Builds and sets up SocialActivity directly with the mode extra mode_login, so the login
        // screen opens without navigating to it. Later steps of each test rely on the login it
        // leaves behind.
        SocialActivity login = Robolectric.buildActivity(SocialActivity.class,
                new Intent(Intent.ACTION_VIEW).setClassName("com.jalvora.id_941767531725587529", SocialActivity.class.getName())
                        .putExtra("mode", "mode_login")).setup().get();
        AppRunner.idle(10);
        ((EditText) login.findViewById(R.id.social_loginInputEmail)).setText(email);
        ((EditText) login.findViewById(R.id.social_loginInputPassword)).setText(password);
        login.findViewById(R.id.social_loginButtonLogin).performClick();
        AppRunner.idle(20);
    }

    /**
     * Lays the list out at 1080 by 6000 so that its rows are created and bound, then returns the
     * likes text of the first row. It is also called only for that layout, before rows are
     * clicked.
     */
    private static String likes(RecyclerView feed) {
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 6000);
        return ((TextView) feed.getChildAt(0).findViewById(R.id.socialFeed_likesText)).getText().toString();
    }

    @Test
    public void postsAreListedAndLikedAndUnliked() throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The last argument marks the user as verified. The verification test passes false and
        // gets the verify dialog instead of a like.
        AppRunner.backend().social().addUser("grace@example.org", "grace", "Grace Hopper", "cobol1959", true);
        logIn("grace@example.org", "cobol1959");

        Fragment feedModule = openFeed();
        RecyclerView feed = (RecyclerView) feedModule.getView().findViewById(R.id.socialFeed_recyclerView);
        // The backend serves two posts, and the first row is the post that mentions the office
        // cat.
        assertEquals(2, feed.getAdapter().getItemCount());
        likes(feed);
        assertTrue(((TextView) feed.getChildAt(0).findViewById(R.id.socialFeed_bodyText)).getText().toString().contains("office cat"));
        // M20: "Likes" as the backend's translation says it
        assertEquals("0 Likes", likes(feed));
        // an answer without its translations leaves them as they are
        CommonSocialTranslation.getInstance(feedModule.getActivity(), "941767531725587529").updateFromJSON(new JSONObject("{\"category\": \"social\"}"));
        assertEquals("Likes", CommonSocialTranslation.getInstance(feedModule.getActivity(), "941767531725587529").getLikes());

        feed.getChildAt(0).findViewById(R.id.socialFeed_likes).performClick();
        AppRunner.idle(20);
        // Only the leading count is checked. The message argument shows the actual text when the
        // check fails.
        assertTrue(likes(feed), likes(feed).startsWith("1 "));
        assertTrue(AppRunner.backend().requests().contains("POST /social/likes"));

        feed.getChildAt(0).findViewById(R.id.socialFeed_likes).performClick();
        AppRunner.idle(20);
        assertTrue(likes(feed), likes(feed).startsWith("0 "));
        // A second press on the same row undoes the like, sent as DELETE instead of POST.
        assertTrue(AppRunner.backend().requests().contains("DELETE /social/likes"));
    }

    @Test
    public void aPostOpensWithItsCommentsAndTheUserCommentsAndDeletesIt() throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.backend().social().addUser("linus@example.org", "linus", "Linus", "kernel1991", true);
        logIn("linus@example.org", "kernel1991");
        Fragment post = openFirstPost();
        // Opening a post loads its comments, with the post id as a query parameter.
        assertTrue(AppRunner.backend().requests().contains("GET /social/comments?post_id=p1002"));
        @SuppressWarnings("unchecked")
        java.util.List<com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment> comments =
                (java.util.List<com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment>) ModulesTest.field(post, "commentsList");
        // The size before commenting is the baseline the list must return to after each deletion.
        int before = comments.size();
        ((EditText) post.getView().findViewById(R.id.edit_post_comment)).setText("Lovely cat");
        post.getView().findViewById(R.id.socialPostButton).performClick();
        AppRunner.idle(30);
        comments = (java.util.List<com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment>) ModulesTest.field(post, "commentsList");
        assertEquals(before + 1, comments.size());
        com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment mine = comments.get(comments.size() - 1);
        assertEquals("Lovely cat", mine.getContent());
        // The new comment is appended at the end and carries the username of the logged-in user.
        assertEquals("linus", mine.getUsername());

        ((com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.MSocialPostFragment) post).deleteComment(mine);
        AppRunner.idle(30);
        assertTrue(String.join(" ", AppRunner.backend().requests()).contains("DELETE /social/comments/" + mine.getId()));
        assertEquals(before, ((java.util.List<?>) ModulesTest.field(post, "commentsList")).size());

        // two comments deleted at once: each answer removes its own comment
        for (String text : new String[]{"First", "Second"}) {
            ((EditText) post.getView().findViewById(R.id.edit_post_comment)).setText(text);
            post.getView().findViewById(R.id.socialPostButton).performClick();
            AppRunner.idle(30);
        }
        comments = (java.util.List<com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment>) ModulesTest.field(post, "commentsList");
        com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment first = comments.get(comments.size() - 2);
        com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment second = comments.get(comments.size() - 1);
        assertEquals("First", first.getContent());
        ((com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.MSocialPostFragment) post).deleteComment(first);
        ((com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.MSocialPostFragment) post).deleteComment(second);
        // Both deletions are issued before any idling, so both requests are open at the same time.
        // The list must still end at the baseline size.
        AppRunner.idle(30);
        assertEquals(before, ((java.util.List<?>) ModulesTest.field(post, "commentsList")).size());
    }

    @Test
    public void postTimesAreReadAsTheUtcTheyAre() throws Exception {
        // Parsed straight from JSON with a null second argument, with no screen involved. The
        // trailing Z marks both timestamps as UTC.
        SocialFeedItem item = SocialFeedItem.fromJSON(new JSONObject("{\"id\": \"p1\", \"body\": \"\", \"author\": \"\", "
                + "\"created_at\": \"2024-05-06T14:30:00.000Z\", \"updated_at\": \"2024-05-06T16:05:00.000Z\"}"), null);
        // The parsed Date must hold the same epoch milliseconds as Instant's reading of that UTC
        // time, whatever the default zone.
        assertEquals(Instant.parse("2024-05-06T14:30:00Z").toEpochMilli(), item.getCreatedAt().getTime());
    }

    @Test
    public void aUserNotYetVerifiedIsAskedToVerifyAndGetsTheMailAgain() throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // false leaves this user unverified.
        AppRunner.backend().social().addUser("barbara@example.org", "barbara", "Barbara Liskov", "clu1974", false);
        logIn("barbara@example.org", "clu1974");
        Fragment feedModule = openFeed();
        RecyclerView feed = (RecyclerView) feedModule.getView().findViewById(R.id.socialFeed_recyclerView);
        likes(feed);
        feed.getChildAt(0).findViewById(R.id.socialFeed_likes).performClick();
        AppRunner.idle(20);

        // For an unverified user a like opens the verify dialog, read from the private
        // alertDialogVerify field.
        android.app.AlertDialog verify = (android.app.AlertDialog) ModulesTest.field(feedModule, "alertDialogVerify");
        assertTrue(verify.isShowing());
        int mails = AppRunner.backend().social().mails().size();
        // Resend asks the backend for another verification mail, which raises its mail count by
        // one, and the dialog is closed afterwards.
        verify.findViewById(R.id.socialFeed_dialog_cvResend).performClick();
        AppRunner.idle(20);
        assertEquals(mails + 1, AppRunner.backend().social().mails().size());
        assertTrue(!verify.isShowing());
    }

    /** Starts the app, opens the feed and its first post */
    private static Fragment openFirstPost() throws Exception {
        Fragment feedModule = openFeed();
        RecyclerView feed = (RecyclerView) feedModule.getView().findViewById(R.id.socialFeed_recyclerView);
        // Called only for its layout, so that row 0 exists to be clicked.
        likes(feed);
        feed.getChildAt(0).performClick();
        AppRunner.idle(30);
        // The post opens as a fragment tagged social_post in the feed's fragment manager.
        return feedModule.getFragmentManager().findFragmentByTag("social_post");
    }

    /** Starts the app and opens the feed from the menu */
    private static Fragment openFeed() throws Exception {
        // Each call launches the app again. Module 120 is chosen from the menu, and its fragment
        // is looked up by that id.
        Activity app = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.choose(app, "120");
        AppRunner.idle(10);
        return app.getFragmentManager().findFragmentByTag("120");
    }

    @Test
    public void anotherUsersCommentIsReported() throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.backend().social().addUser("ken@example.org", "ken", "Ken", "unix1969", true);
        AppRunner.backend().social().addUser("dennis@example.org", "dennis", "Dennis", "c1972", true);
        // The first user writes the comment. The second user logs in afterwards and reports it, so
        // the report concerns another user's comment.
        logIn("ken@example.org", "unix1969");
        Fragment post = openFirstPost();
        ((EditText) post.getView().findViewById(R.id.edit_post_comment)).setText("Rude words");
        post.getView().findViewById(R.id.socialPostButton).performClick();
        AppRunner.idle(30);

        logIn("dennis@example.org", "c1972");
        post = openFirstPost();
        java.util.List<?> comments = (java.util.List<?>) ModulesTest.field(post, "commentsList");
        com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment rude = null;
        // Scans every comment and keeps the last one whose text matches. If none matches, rude
        // stays null and the later getId call fails.
        for (Object comment : comments) {
            if ("Rude words".equals(((com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment) comment).getContent())) {
                rude = (com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.SocialComment) comment;
            }
        }
        ((com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.MSocialPostFragment) post).showReportDialog(rude);
        AppRunner.idle(10);
        android.app.DialogFragment report = (android.app.DialogFragment) post.getFragmentManager()
                .findFragmentByTag(com.jalvora.id_941767531725587529.modules.mSocial.report.ReportDialog.TAG);
        ((EditText) report.getView().findViewById(R.id.social_report_editTxtReport)).setText("Not nice");
        report.getView().findViewById(R.id.social_report_btnReport).performClick();
        AppRunner.idle(20);
        // The report goes out as POST with the comment id as a query parameter, and the reason
        // text reaches the backend's stored reports.
        assertTrue(String.join(" ", AppRunner.backend().requests()).contains("POST /social/comments/report?id=" + rude.getId()));
        assertTrue(AppRunner.backend().social().reports().toString().contains("Not nice"));
    }
}
