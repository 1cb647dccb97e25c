/*
 * Holds the strings of the login, sign-up, password-reset, change-password and profile screens and
 * their messages. They live in a static map keyed by enum constants, and the private constructor
 * seeds it with English defaults; the constructor runs the first time getInstance is called.
 * updateFromJSON then walks the "data" object group by group, pairing each name in jsonObjects
 * with the constants at the same index in jsonObjectFields. It overwrites only non-empty values
 * that differ, marks the translation as initialized and notifies observers when at least one value
 * changed. Each getter reads its own constant straight from the map.
 */
package com.jalvora.id_941767531725587529.translation;

import android.content.Context;

import com.jalvora.id_941767531725587529.application.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login translations (category "login") used by the end-user screens: login, sign up,
 * password reset and profile. English defaults are used until the server sends the translations.
 */
public class CommonLoginTranslation extends LoginTranslation {

    /**
     * Keys are the enum constants, not their tag names, so the six "titlebar" tags in different
     * groups stay separate entries. Because every constant of the seven enums is seeded in the
     * constructor and updates only store non-empty strings, the getters never return null.
     */
    private final static Map<ITranslationEnum, String> fields = new HashMap<>();
    /**
     * Created on the first getInstance call; the context and appId of later calls are ignored once
     * it exists.
     */
    private static CommonLoginTranslation instance;
    // translations we are interested in, one enum per JSON group
    enum LOGIN implements ITranslationEnum {
        /**
         * Group "login": each constant pairs the key read inside that JSON group with the English
         * text used until the server sends one.
         */
        TITLEBAR("titlebar", "Login"),
        PLACEHOLDER_USERNAME("placeholder_username", "Username"),
        PLACEHOLDER_EMAIL("placeholder_email", "Email"),
        PLACEHOLDER_PASSWORD("placeholder_password", "Password"),
        BUTTON_SIGNUP("button_signup", "Sign up"),
        BUTTON_LOGIN("button_login", "Login"),
        FORGOT_PASSWORD("forgot_password", "Forgot password?"),
        SIGNIN_MESSAGE("signin_message", "Log in to like and comment");

        /**
         * The key looked up with optString in the group's JSON object; it only has to be unique
         * within its own enum.
         */
        private String tagName;
        private String defaultTranslation;
        private LOGIN(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }
        @Override
        public String getTagName() {
            return tagName;
        }

        @Override
        public String getDefaultTranslation() {
            return defaultTranslation;
        }
    }

    /**
     * Group "signup": the keys of the sign-up screen, some of which repeat tag names of LOGIN
     * without sharing a map entry.
     */
    enum SIGNUP implements ITranslationEnum {
        TITLEBAR("titlebar", "Sign up"),
        PLACEHOLDER_REALNAME("placeholder_realname", "Name"),
        PLACEHOLDER_USERNAME("placeholder_username", "Username"),
        PLACEHOLDER_EMAIL("placeholder_email", "Email"),
        PLACEHOLDER_PASSWORD("placeholder_password", "Password"),
        BUTTON_SIGNUP("button_signup", "Sign up"),
        LABEL_ALREADY_HAVE_AN_ACCOUNT("label_already_have_an_account", "Already have an account?"),
        MESSAGE("message", "Create your account");

        private String tagName;
        private String defaultTranslation;
        private SIGNUP(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }
        @Override
        public String getTagName() {
            return tagName;
        }

        @Override
        public String getDefaultTranslation() {
            return defaultTranslation;
        }
    }

    /**
     * Group "reset_password": the screen that asks for the email to which a security code is sent.
     */
    enum RESET_PASSWORD implements ITranslationEnum {
        TITLEBAR("titlebar", "Reset password"),
        PLACEHOLDER_EMAIL("placeholder_email", "Email"),
        BUTTON_RESET("button_reset", "Reset"),
        RESET_MESSAGE("reset_message", "Enter your email to receive a security code"),
        LABEL_ALREADY_HAVE_A_CODE("label_already_have_a_code", "Already have a code?");

        private String tagName;
        private String defaultTranslation;
        private RESET_PASSWORD(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }
        @Override
        public String getTagName() {
            return tagName;
        }

        @Override
        public String getDefaultTranslation() {
            return defaultTranslation;
        }
    }

    /**
     * Group "reset_with_code": the screen where the received security code and a new password are
     * entered.
     */
    enum RESET_WITH_CODE implements ITranslationEnum {
        TITLEBAR("titlebar", "Reset password"),
        PLACEHOLDER_CODE("placeholder_code", "Security code"),
        PLACEHOLDER_EMAIL("placeholder_email", "Email"),
        RESET_MESSAGE("reset_message", "Enter the security code you received and a new password");

        private String tagName;
        private String defaultTranslation;
        private RESET_WITH_CODE(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }
        @Override
        public String getTagName() {
            return tagName;
        }

        @Override
        public String getDefaultTranslation() {
            return defaultTranslation;
        }
    }

    /**
     * Group "reset_with_old_password": the change-password screen, whose keys keep the
     * signin_message and button_signin names of the JSON.
     */
    enum RESET_WITH_OLD_PASSWORD implements ITranslationEnum {
        TITLEBAR("titlebar", "Change password"),
        SIGNIN_MESSAGE("signin_message", "Enter your current password and a new one"),
        PLACEHOLDER_CURRENT_PASSWORD("placeholder_current_password", "Current password"),
        PLACEHOLDER_NEW_PASSWORD("placeholder_new_password", "New password"),
        PLACEHOLDER_CONFIRM_PASSWORD("placeholder_confirm_password", "Confirm password"),
        BUTTON_SIGNIN("button_signin", "Submit");

        private String tagName;
        private String defaultTranslation;
        private RESET_WITH_OLD_PASSWORD(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }
        @Override
        public String getTagName() {
            return tagName;
        }

        @Override
        public String getDefaultTranslation() {
            return defaultTranslation;
        }
    }

    /**
     * Group "profile": the account screen and its links to changing or resetting the password.
     */
    enum PROFILE implements ITranslationEnum {
        TITLEBAR("titlebar", "Profile"),
        MESSAGE("message", "Your account"),
        LABEL_CHANGE_PASSWORD("label_change_password", "Change password"),
        LABEL_RESET_PASSWORD("label_reset_password", "Reset password");

        private String tagName;
        private String defaultTranslation;
        private PROFILE(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }
        @Override
        public String getTagName() {
            return tagName;
        }

        @Override
        public String getDefaultTranslation() {
            return defaultTranslation;
        }
    }

    /**
     * Group "error": despite the name it also holds success messages such as login_successful,
     * account_created and logout_successful.
     */
    enum ERROR implements ITranslationEnum {
        LOGIN_SUCCESSFUL("login_successful", "Login successful"),
        ACCOUNT_CREATED("account_created", "Account created"),
        LOGIN_FAILED("login_failed", "Wrong username or password"),
        EMAIL_TAKEN("email_taken", "This email is already taken"),
        USERNAME_TAKEN("username_taken", "This username is already taken"),
        TOO_MANY_ATTEMPTS("too_many_attempts", "Too many attempts, please try again later"),
        UNMATCHING_PASSWORDS("unmatching_passwords", "Passwords do not match"),
        INVALID_USERNAME("invalid_username", "Please enter your email or username"),
        INVALID_EMAIL("invalid_email", "Invalid email"),
        INVALID_PASSWORD_LENGTH("invalid_password_length", "Password is too short"),
        PASSWORD_WAS_CHANGED("password_was_changed", "Your password was changed"),
        TRY_AGAIN("try_again", "Something went wrong, please try again"),
        PASSWORD_IS_THE_SAME("password_is_the_same", "The new password is the same as the current one"),
        LOGOUT_SUCCESSFUL("logout_successful", "Logout successful"),
        REQUIRED_FIELDS("required_fields", "This field is required");

        private String tagName;
        private String defaultTranslation;
        private ERROR(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }
        @Override
        public String getTagName() {
            return tagName;
        }

        @Override
        public String getDefaultTranslation() {
            return defaultTranslation;
        }
    }

    // the JSON groups in "data" and the translations each of them holds
    private final static String[] jsonObjects = new String[]{"login", "signup", "reset_password", "reset_with_code", "reset_with_old_password", "profile", "error"};
    /**
     * Must stay in the same order as jsonObjects: updateFromJSON reads group jsonObjects[i] with
     * the keys of jsonObjectFields[i], so "signup" at index 1 is read with SIGNUP's tags. Since
     * the loop runs over jsonObjects.length, this array needs at least as many rows.
     */
    private final static ITranslationEnum[][] jsonObjectFields = new ITranslationEnum[][]{
            LOGIN.values(),
            SIGNUP.values(),
            RESET_PASSWORD.values(),
            RESET_WITH_CODE.values(),
            RESET_WITH_OLD_PASSWORD.values(),
            PROFILE.values(),
            ERROR.values()};

    /**
     * Returns the one shared instance, building it and seeding the defaults on the first call.
     */
    public static CommonLoginTranslation getInstance(Context context, String appId){
        if(instance == null){
            instance = new CommonLoginTranslation(context, appId);
        }
        return instance;
    }


    private CommonLoginTranslation(Context context, String appId) {
        // Passes the category "login" and the app id to LoginTranslation.
        super(context, "login", appId);

        // Fills the map with every default of every group, so a screen shown before any server
        // response still has text.
        for (ITranslationEnum[] translations : jsonObjectFields) {
            for (ITranslationEnum translation : translations) {
                fields.put(translation, translation.getDefaultTranslation());
            }
        }
    }

    /**
     * Like every getter below, returns the server translation once updateFromJSON stored one, else
     * the English default.
     */
    @Override
    public String getLoginTitlebar() {
        return fields.get(LOGIN.TITLEBAR);
    }

    @Override
    public String getLoginPlaceholderUsername() {
        return fields.get(LOGIN.PLACEHOLDER_USERNAME);
    }

    @Override
    public String getLoginPlaceholderEmail() {
        return fields.get(LOGIN.PLACEHOLDER_EMAIL);
    }

    @Override
    public String getLoginPlaceholderPassword() {
        return fields.get(LOGIN.PLACEHOLDER_PASSWORD);
    }

    @Override
    public String getLoginButtonSignup() {
        return fields.get(LOGIN.BUTTON_SIGNUP);
    }

    @Override
    public String getLoginButtonLogin() {
        return fields.get(LOGIN.BUTTON_LOGIN);
    }

    @Override
    public String getLoginForgotPassword() {
        return fields.get(LOGIN.FORGOT_PASSWORD);
    }

    @Override
    public String getLoginSigninMessage() {
        return fields.get(LOGIN.SIGNIN_MESSAGE);
    }

    @Override
    public String getSignupTitlebar() {
        return fields.get(SIGNUP.TITLEBAR);
    }

    @Override
    public String getSignupPlaceholderRealname() {
        return fields.get(SIGNUP.PLACEHOLDER_REALNAME);
    }

    @Override
    public String getSignupPlaceholderUsername() {
        return fields.get(SIGNUP.PLACEHOLDER_USERNAME);
    }

    @Override
    public String getSignupPlaceholderEmail() {
        return fields.get(SIGNUP.PLACEHOLDER_EMAIL);
    }

    @Override
    public String getSignupPlaceholderPassword() {
        return fields.get(SIGNUP.PLACEHOLDER_PASSWORD);
    }

    @Override
    public String getSignupButtonSignup() {
        return fields.get(SIGNUP.BUTTON_SIGNUP);
    }

    @Override
    public String getSignupLabelAlreadyHaveAnAccount() {
        return fields.get(SIGNUP.LABEL_ALREADY_HAVE_AN_ACCOUNT);
    }

    @Override
    public String getSignupMessage() {
        return fields.get(SIGNUP.MESSAGE);
    }

    @Override
    public String getResetPasswordTitlebar() {
        return fields.get(RESET_PASSWORD.TITLEBAR);
    }

    @Override
    public String getResetPasswordPlaceholderEmail() {
        return fields.get(RESET_PASSWORD.PLACEHOLDER_EMAIL);
    }

    @Override
    public String getResetPasswordButtonReset() {
        return fields.get(RESET_PASSWORD.BUTTON_RESET);
    }

    @Override
    public String getResetPasswordResetMessage() {
        return fields.get(RESET_PASSWORD.RESET_MESSAGE);
    }

    /**
     * Reads the RESET_PASSWORD group, not RESET_WITH_CODE, despite the shorter method name.
     */
    @Override
    public String getResetLabelAlreadyHaveACode() {
        return fields.get(RESET_PASSWORD.LABEL_ALREADY_HAVE_A_CODE);
    }

    @Override
    public String getResetWithCodeTitlebar() {
        return fields.get(RESET_WITH_CODE.TITLEBAR);
    }

    @Override
    public String getResetWithCodePlaceholderCode() {
        return fields.get(RESET_WITH_CODE.PLACEHOLDER_CODE);
    }

    @Override
    public String getResetWithCodePlaceholderEmail() {
        return fields.get(RESET_WITH_CODE.PLACEHOLDER_EMAIL);
    }

    @Override
    public String getResetWithCodeResetMessage() {
        return fields.get(RESET_WITH_CODE.RESET_MESSAGE);
    }

    @Override
    public String getResetWithOldPasswordTitlebar() {
        return fields.get(RESET_WITH_OLD_PASSWORD.TITLEBAR);
    }

    @Override
    public String getResetWithOldPasswordSigninMessage() {
        return fields.get(RESET_WITH_OLD_PASSWORD.SIGNIN_MESSAGE);
    }

    @Override
    public String getResetWithOldPasswordPlaceholderCurrentPassword() {
        return fields.get(RESET_WITH_OLD_PASSWORD.PLACEHOLDER_CURRENT_PASSWORD);
    }

    @Override
    public String getResetWithOldPasswordPlaceholderNewPassword() {
        return fields.get(RESET_WITH_OLD_PASSWORD.PLACEHOLDER_NEW_PASSWORD);
    }

    @Override
    public String getResetWithOldPasswordPlaceholderConfirmPassword() {
        return fields.get(RESET_WITH_OLD_PASSWORD.PLACEHOLDER_CONFIRM_PASSWORD);
    }

    @Override
    public String getResetWithOldPasswordButtonSignin() {
        return fields.get(RESET_WITH_OLD_PASSWORD.BUTTON_SIGNIN);
    }

    @Override
    public String getProfileTitlebar() {
        return fields.get(PROFILE.TITLEBAR);
    }

    @Override
    public String getProfileMessage() {
        return fields.get(PROFILE.MESSAGE);
    }

    @Override
    public String getProfileLabelChangePassword() {
        return fields.get(PROFILE.LABEL_CHANGE_PASSWORD);
    }

    @Override
    public String getProfileLabelResetPassword() {
        return fields.get(PROFILE.LABEL_RESET_PASSWORD);
    }

    @Override
    public String getErrorLoginSuccessful() {
        return fields.get(ERROR.LOGIN_SUCCESSFUL);
    }

    @Override
    public String getErrorAccountCreated() {
        return fields.get(ERROR.ACCOUNT_CREATED);
    }

    @Override
    public String getErrorLoginFailed() {
        return fields.get(ERROR.LOGIN_FAILED);
    }

    @Override
    public String getErrorEmailTaken() {
        return fields.get(ERROR.EMAIL_TAKEN);
    }

    @Override
    public String getErrorUsernameTaken() {
        return fields.get(ERROR.USERNAME_TAKEN);
    }

    @Override
    public String getErrorTooManyAttempts() {
        return fields.get(ERROR.TOO_MANY_ATTEMPTS);
    }

    @Override
    public String getErrorUnmatchingPasswords() {
        return fields.get(ERROR.UNMATCHING_PASSWORDS);
    }

    @Override
    public String getErrorInvalidUsername() {
        return fields.get(ERROR.INVALID_USERNAME);
    }

    @Override
    public String getErrorInvalidEmail() {
        return fields.get(ERROR.INVALID_EMAIL);
    }

    @Override
    public String getErrorInvalidPasswordLength() {
        return fields.get(ERROR.INVALID_PASSWORD_LENGTH);
    }

    @Override
    public String getErrorPasswordWasChanged() {
        return fields.get(ERROR.PASSWORD_WAS_CHANGED);
    }

    @Override
    public String getErrorTryAgain() {
        return fields.get(ERROR.TRY_AGAIN);
    }

    @Override
    public String getErrorPasswordIsTheSame() {
        return fields.get(ERROR.PASSWORD_IS_THE_SAME);
    }

    @Override
    public String getErrorLogoutSuccessful() {
        return fields.get(ERROR.LOGOUT_SUCCESSFUL);
    }

    @Override
    public String getErrorRequiredFields() {
        return fields.get(ERROR.REQUIRED_FIELDS);
    }

    /**
     * Merges a server response into the map; groups or keys that are missing leave the current
     * values in place.
     */
    @Override
    public void updateFromJSON(JSONObject json) {

        // toString(4) can throw JSONException; it is caught here so a failed debug log never stops
        // the merge below.
        try {
            Log.d(TAG, "Receiver JSONObject :"+json.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean anythingChanged = false;
        // optJSONObject gives null when "data" is absent or not an object; then nothing is merged
        // but initialized is still set below.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            Log.w(TAG, "invalid object retrieved from the server:\n" + json.toString());
        } else {
            for (int i = 0; i < jsonObjects.length; i++) {
                // A missing group only logs a warning and the loop goes on, so one bad group does
                // not discard the others.
                JSONObject translations = data.optJSONObject(jsonObjects[i]);

                if (translations != null) {
                    for (ITranslationEnum localValue : jsonObjectFields[i]) {
                        // optString returns an empty string when the key is absent, which the
                        // check below treats as "keep the current text".
                        String jsonValue = translations.optString(localValue.getTagName());

                        // if the field was read replace the local
                        if (!jsonValue.isEmpty() && !fields.get(localValue).equals(jsonValue)) {
                            fields.put(localValue, jsonValue);
                            anythingChanged = true;
                        }
                    }
                } else {
                    Log.w(TAG, "Couldn't parse " + jsonObjects[i] + " translations");
                }
            }
        }
        // Set after every call, including when "data" was missing or no value changed.
        initialized = true;

        // Observers are only told when at least one text was replaced; a repeated identical
        // response sends no notification.
        if (anythingChanged) {
            notifyAllObservers();
        }
    }

    /**
     * Lists one line per entry as enum name, constant and text, e.g. "LOGIN.TITLEBAR:Login". The
     * groups come out interleaved because HashMap iteration order is not defined.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CommonLoginTranslation{");
        for (Map.Entry<ITranslationEnum, String> entry : fields.entrySet()) {
            sb.append(entry.getKey().getClass().getSimpleName()).append('.').append(entry.getKey())
                    .append(":").append(entry.getValue()).append("\n");
        }
        sb.append('}');
        return sb.toString();
    }

}
