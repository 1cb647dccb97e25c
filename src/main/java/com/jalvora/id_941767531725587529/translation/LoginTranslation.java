/*
 * Declares the strings a login translation must supply, covering the login, signup, password reset
 * and profile screens plus error and status messages, and keeps a set of observers to tell when
 * those strings change. Subclasses provide the getters. The constructor lets the base class build
 * the request URL from the category and appId, then logs it. Callers register with attachObserver,
 * and notifyAllObservers calls updateLoginTranslations on each registered observer.
 */
package com.jalvora.id_941767531725587529.translation;

import android.content.Context;

import com.jalvora.id_941767531725587529.application.util.Log;

import java.util.HashSet;
import java.util.Set;

public abstract class LoginTranslation extends Translation {
    public static final String TAG = LoginTranslation.class.getSimpleName();
    public abstract String getLoginTitlebar();
    public abstract String getLoginPlaceholderUsername();
    public abstract String getLoginPlaceholderEmail();
    public abstract String getLoginPlaceholderPassword();
    public abstract String getLoginButtonSignup();
    public abstract String getLoginButtonLogin();
    public abstract String getLoginForgotPassword();
    public abstract String getLoginSigninMessage();
    public abstract String getSignupTitlebar();
    public abstract String getSignupPlaceholderRealname();
    public abstract String getSignupPlaceholderUsername();
    public abstract String getSignupPlaceholderEmail();
    public abstract String getSignupPlaceholderPassword();
    public abstract String getSignupButtonSignup();
    public abstract String getSignupLabelAlreadyHaveAnAccount();
    public abstract String getSignupMessage();
    public abstract String getResetPasswordTitlebar();
    public abstract String getResetPasswordPlaceholderEmail();
    public abstract String getResetPasswordButtonReset();
    public abstract String getResetPasswordResetMessage();
    public abstract String getResetLabelAlreadyHaveACode();

    public abstract String getResetWithCodeTitlebar();
    public abstract String getResetWithCodePlaceholderCode();
    public abstract String getResetWithCodePlaceholderEmail();
    public abstract String getResetWithCodeResetMessage();

    public abstract String getResetWithOldPasswordTitlebar();
    public abstract String getResetWithOldPasswordSigninMessage();
    public abstract String getResetWithOldPasswordPlaceholderCurrentPassword();
    public abstract String getResetWithOldPasswordPlaceholderNewPassword();
    public abstract String getResetWithOldPasswordPlaceholderConfirmPassword();
    public abstract String getResetWithOldPasswordButtonSignin();

    public abstract String getProfileTitlebar();
    public abstract String getProfileMessage();
    public abstract String getProfileLabelChangePassword();
    public abstract String getProfileLabelResetPassword();


    /**
     * Despite the getError prefix, this group also holds success texts such as
     * getErrorLoginSuccessful, getErrorAccountCreated and getErrorLogoutSuccessful.
     */
    public abstract String getErrorLoginSuccessful();
    public abstract String getErrorAccountCreated();
    public abstract String getErrorLoginFailed();
    public abstract String getErrorEmailTaken();
    public abstract String getErrorUsernameTaken();
    public abstract String getErrorTooManyAttempts();
    public abstract String getErrorUnmatchingPasswords();
    public abstract String getErrorInvalidUsername();
    public abstract String getErrorInvalidEmail();
    public abstract String getErrorInvalidPasswordLength();
    public abstract String getErrorPasswordWasChanged();
    public abstract String getErrorTryAgain();
    public abstract String getErrorPasswordIsTheSame();
    public abstract String getErrorLogoutSuccessful();
    public abstract String getErrorRequiredFields();

    /**
     * A HashSet, so attaching the same observer twice keeps one entry and the notification order
     * is unspecified. It holds strong references, so an observer stays reachable until it is
     * detached.
     */
    final Set<LoginTranslationObserver> observers = new HashSet<>();

    /**
     * The base constructor builds url from category and appId before the log line reads it.
     */
    public LoginTranslation(Context base, String category, String appId) {
        super(base, category, appId);
        Log.d(TAG, "url for login translation: " + url);
    }

    public interface LoginTranslationObserver{
        void updateLoginTranslations();
    }

    public void attachObserver(LoginTranslationObserver observer) {
        observers.add(observer);
    }

    /**
     * Removing an observer that was never attached has no effect.
     */
    public void detachObserver(LoginTranslationObserver observer) {
        observers.remove(observer);
    }

    /**
     * Observers must not attach or detach from inside updateLoginTranslations, because changing
     * the HashSet during this loop throws ConcurrentModificationException. With no observers,
     * nothing happens.
     */
    public void notifyAllObservers() {
        for (LoginTranslationObserver observer : observers) {
            Log.d(TAG, "Updating observers ...");
            observer.updateLoginTranslations();
        }
    }
}
