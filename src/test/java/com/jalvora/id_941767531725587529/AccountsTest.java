/*
 * Drives the account screens of the running app under Robolectric against the local backend that
 * AppRunner starts. Every test first starts the app from its launcher intent, then mostly opens
 * the login activity in login mode, types into fields by view id, clicks and checks the current
 * user that SocialUserManager reads back, along with the requests the backend logged. The screen
 * field is the activity that type, click and user act on, so it is reassigned whenever a new login
 * activity opens or the old one is recreated. Tests change shared backend state (users, menu
 * layout, token lifetime, translations), and most put the changed settings back in finally blocks.
 */
package com.jalvora.id_941767531725587529;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;

import com.jalvora.id_941767531725587529.enduser.SocialActivity;
import com.jalvora.id_941767531725587529.enduser.SocialUser;
import com.jalvora.id_941767531725587529.enduser.SocialUserManager;
import com.jalvora.id_941767531725587529.translation.CommonLoginTranslation;
import com.jalvora.id_941767531725587529.translation.LoginTranslation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M19 and M20: the login screen in the backend's words; signing up, logging in (refused with a wrong password) and out, through the account screens
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The activity that type, click and user() act on; openLogin, the grid test and the recreate
     * steps each replace it.
     */
    private MainActivityApplication screen;
    /**
     * Kept so a test can recreate or destroy the login activity through its lifecycle, not only
     * read it.
     */
    private ActivityController<SocialActivity> login;

    /**
     * Sets the text directly without key events; the id must name an EditText or the cast throws.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Each click is followed by 20 idle rounds, each 50 ms of main-looper time plus a 20 ms sleep,
     * so background calls to the backend can answer before the next step.
     */
    private void click(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        AppRunner.idle(20);
    }

    /**
     * A new manager on each call, so the result is whatever current user is stored at that moment;
     * the tests expect an empty user name, not null, once nobody is logged in.
     */
    private SocialUser user() {
        return new SocialUserManager(screen, "941767531725587529").getCurrentUser();
    }

    /** The login screen, as a module opens it (MainFragment.openLogin) */
    private void openLogin() throws Exception {
        // The intent names the component by package and class name and carries mode=mode_login;
        // setup() runs the activity through create, start and resume.
        login = Robolectric.buildActivity(SocialActivity.class,
                new Intent(Intent.ACTION_VIEW).setClassName("com.jalvora.id_941767531725587529",
                        SocialActivity.class.getName()).putExtra("mode", "mode_login")).setup();
        screen = login.get();
        // Lets the screen's first loads settle before a test reads or types into it.
        AppRunner.idle(10);
    }

    @Test
    public void signUpThenLogInAndOut() throws Exception {
        // AppRunner.start also starts the backend on first use, so it has to run before backend()
        // or the login screen is used.
        AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        openLogin();
        // M20: the texts of the login screens come from the backend
        assertEquals("Log in to like posts and to comment on them",
                ((android.widget.TextView) screen.findViewById(R.id.social_loginTextViewLoginToComment)).getText().toString());
        // Switches the login screen to its sign-up form, whose fields the next lines fill in.
        click(R.id.social_loginTextViewNeedToSignUp);
        type(R.id.social_signupInputDisplayName, "Ada Lovelace");
        type(R.id.social_signupInputUsername, "ada");
        type(R.id.social_signupInputEmail, "ada@example.org");
        type(R.id.social_signupInputPassword, "engine1843");
        // Sign-up is expected to leave the new user logged in and to post to /social/endusers.
        click(R.id.social_signUpButtonDone);
        assertEquals("ada", user().getUserName());
        assertTrue(AppRunner.backend().requests().contains("POST /social/endusers"));

        // Logs out through the manager directly rather than through a screen.
        new SocialUserManager(screen, "941767531725587529").logOut();
        assertEquals("", user().getUserName());

        // A new login activity, so the following ids are looked up in a fresh login form.
        openLogin();
        type(R.id.social_loginInputEmail, "ada@example.org");
        type(R.id.social_loginInputPassword, "wrong password");
        click(R.id.social_loginButtonLogin);
        // A refused login leaves the user name empty and the same screen open, so the email typed
        // above stays in place.
        assertEquals("", user().getUserName());

        // Only the password is retyped; the email field still holds the address from the failed
        // attempt.
        type(R.id.social_loginInputPassword, "engine1843");
        click(R.id.social_loginButtonLogin);
        assertEquals("Ada Lovelace", user().getDisplayName());
        // A successful login finishes the login activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCodeAndTheLoginReturnsToTheGrid() throws Exception {
        // Set before start so the app comes up with the grid menu; the finally block sets it back
        // to null for later tests.
        AppRunner.backend().setMenuLayout("gridmenu");
        try {
            screen = (MainActivityApplication) AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            // The user is created on the backend before the login, so only the password-reset path
            // has to work.
            AppRunner.backend().social().addUser("alan@example.org", "alan", "Alan Turing", "enigma1936", true);
            AppRunner.idle(5);
            // the grid's login popup: "Log in"
            click(R.id.faLogin);
            // Clicks the first entry of the list in the latest popup window the app showed, which
            // opens the login screen.
            shadowOf(NavigationModesTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class)).performItemClick(0);
            AppRunner.idle(10);
            click(R.id.social_loginTextViewForgotPassword);
            type(R.id.social_forgotPasswordInputEmail, "alan@example.org");
            click(R.id.social_forgotPasswordButtonDone);

            // the reset screen: the code from the mail and a new password
            type(R.id.social_resetPasswordInputEmail, "alan@example.org");
            // The reset code is read from the backend's record for that address, as the mail would
            // carry it.
            type(R.id.social_resetPasswordInputSecurityKey, AppRunner.backend().social().resetCode("alan@example.org"));
            type(R.id.social_resetPasswordInputNewPassword, "bombe1940");
            type(R.id.social_resetPasswordInputNewPasswordConfirm, "bombe1940");
            click(R.id.social_resetPasswordButtonDone);

            // the login page, above the grid
            type(R.id.social_loginInputEmail, "alan@example.org");
            type(R.id.social_loginInputPassword, "bombe1940");
            click(R.id.social_loginButtonLogin);
            assertEquals("alan", user().getUserName());
            // After logging in, the grid fragment is still in its container under the tag
            // grid_menu.
            assertEquals("grid_menu", screen.getFragmentManager().findFragmentById(R.id.container_gridmenu).getTag());
        } finally {
            AppRunner.backend().setMenuLayout(null);
        }
    }

    @Test
    public void theAppGetsAnAnonymousUserInTheBackground() throws Exception {
        // Starts the app without logging in; the anonymous user has to come from background work.
        android.app.Activity app = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        SocialUserManager users = new SocialUserManager(app, "941767531725587529");
        // Up to 100 idle rounds, ending early once a current user exists; if none appears, the
        // next line fails on a null user.
        for (int i = 0; i < 100 && users.getCurrentUser() == null; i++) {
            AppRunner.idle();
        }
        assertEquals("anonymous", users.getCurrentUser().getType());
        assertTrue(!users.getCurrentUser().getToken().isEmpty());
    }

    @Test
    public void theProfileShowsTheUserWhoChangesThePassword() throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The login below types the user name into the email field, so that field has to accept a
        // user name as well as an address.
        AppRunner.backend().social().addUser("edsger@example.org", "edsger", "Edsger Dijkstra", "goto1968", true);
        openLogin();
        type(R.id.social_loginInputEmail, "edsger");
        type(R.id.social_loginInputPassword, "goto1968");
        click(R.id.social_loginButtonLogin);

        // the profile, as the grid menu's login popup opens it
        openLogin();
        // The profile is built as the grid menu's popup would build it, with the logged-in user
        // passed as a parcelable argument under the key user.
        com.jalvora.id_941767531725587529.enduser.SocialProfileFragment profile = new com.jalvora.id_941767531725587529.enduser.SocialProfileFragment();
        android.os.Bundle arguments = new android.os.Bundle();
        arguments.putParcelable("user", user());
        profile.setArguments(arguments);
        screen.changeFragmentInModule(profile, "social_profile", true);
        AppRunner.idle(10);
        // The email is shown as the field's hint, not as its text.
        assertEquals("edsger@example.org", ((EditText) screen.findViewById(R.id.social_profileInputEmail)).getHint().toString());

        click(R.id.social_profileTextViewChangePassword);
        // turned, the screen stays the one asking for the current password
        login.recreate();
        screen = login.get();
        AppRunner.idle(10);
        // The old-password field still being visible shows the change-password mode survived the
        // recreation.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.social_resetPasswordInputOldPassword).getVisibility());
        type(R.id.social_resetPasswordInputOldPassword, "goto1968");
        type(R.id.social_resetPasswordInputNewPassword, "semaphore1965");
        type(R.id.social_resetPasswordInputNewPasswordConfirm, "semaphore1965");
        click(R.id.social_resetPasswordButtonDone);
        // The change went to the backend's change-password endpoint for the old-password case.
        assertTrue(AppRunner.backend().requests().contains("PUT /social/endusers/change_password/old"));

        new SocialUserManager(screen, "941767531725587529").logOut();
        openLogin();
        type(R.id.social_loginInputEmail, "edsger");
        type(R.id.social_loginInputPassword, "semaphore1965");
        click(R.id.social_loginButtonLogin);
        // Logging in with the new password proves the backend stored it.
        assertEquals("edsger", user().getUserName());
    }

    @Test
    public void closedAccountScreensNoLongerTakeTheTranslations() throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        openLogin();
        // The views are looked up while their screens are open, so they can still be read after
        // the activity is destroyed.
        TextView loginMessage = (TextView) screen.findViewById(R.id.social_loginTextViewLoginToComment);
        click(R.id.social_loginTextViewForgotPassword);
        TextView forgotMessage = (TextView) screen.findViewById(R.id.social_forgotPasswordHeaderText);
        com.jalvora.id_941767531725587529.enduser.SocialProfileFragment profile = new com.jalvora.id_941767531725587529.enduser.SocialProfileFragment();
        android.os.Bundle arguments = new android.os.Bundle();
        arguments.putParcelable("user", new SocialUser("token", "uuid", 0, "user", "Ada Lovelace", "ada@example.org", "ada"));
        profile.setArguments(arguments);
        screen.changeFragmentInModule(profile, "social_profile", true);
        AppRunner.idle(10);
        TextView profileMessage = (TextView) screen.findViewById(R.id.social_profileHeaderText);
        // Snapshot of the three texts as they stood before the activity was destroyed.
        String[] shown = {loginMessage.getText().toString(), forgotMessage.getText().toString(), profileMessage.getText().toString()};
        // Destroys the login activity that holds the login, forgot-password and profile screens.
        login.pause().stop().destroy();

        // The texts are pushed through the translation object for the app id; the destroyed
        // screens' views must keep their old texts.
        LoginTranslation translation = CommonLoginTranslation.getInstance(RuntimeEnvironment.getApplication(), "941767531725587529");
        try {
            translation.updateFromJSON(new JSONObject("{\"data\": {\"login\": {\"signin_message\": \"Sign in\"},"
                    + " \"reset_password\": {\"reset_message\": \"Your e-mail\"}, \"profile\": {\"message\": \"You\"}}}"));
            assertEquals(shown[0], loginMessage.getText().toString());
            assertEquals(shown[1], forgotMessage.getText().toString());
            assertEquals(shown[2], profileMessage.getText().toString());
        } finally {
            // Reloads the backend's login translations from its data file, so later tests see the
            // usual texts; the path is relative to the working directory.
            translation.updateFromJSON(new JSONObject(new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get("stubs/backend/data/social/translations_login.json")), "UTF-8")));
        }
    }

    @Test
    public void aTokenDueForRenewalIsRenewedInTheBackground() throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.backend().social().addUser("margaret@example.org", "margaret", "Margaret Hamilton", "apollo1969", true);
        // a token whose renewal is due (half a week before it runs out) two seconds after it is issued
        AppRunner.backend().social().setTokenLifetimeSeconds(7 * 86400 / 2 + 2);
        try {
            openLogin();
            type(R.id.social_loginInputEmail, "margaret");
            type(R.id.social_loginInputPassword, "apollo1969");
            click(R.id.social_loginButtonLogin);
            String issued = user().getToken();
            // Up to 150 idle rounds, stopping as soon as the backend has logged the renewal
            // request.
            for (int i = 0; i < 150 && !AppRunner.backend().requests().contains("POST /social/token/update"); i++) {
                AppRunner.idle();
            }
            // Puts the lifetime back to 30 days (2592000 s) before idling further, so a renewed
            // token is not due for renewal again within seconds.
            AppRunner.backend().social().setTokenLifetimeSeconds(30 * 86400);
            AppRunner.idle(10);
            assertTrue(AppRunner.backend().requests().contains("POST /social/token/update"));
            // The stored token has to differ from the one issued at login.
            assertTrue(!issued.equals(user().getToken()));
        } finally {
            AppRunner.backend().social().setTokenLifetimeSeconds(30 * 86400);
        }
    }
}
