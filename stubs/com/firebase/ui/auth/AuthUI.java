package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI auth): the sign-in intent opens the
 * stand-in sign-in screen (StandInSignInActivity), whatever providers are asked for.
 */
public class AuthUI {

    private static AuthUI instance;

    private AuthUI() { }

    public static synchronized AuthUI getInstance() {
        return instance == null ? instance = new AuthUI() : instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Clears the current user. */
    public void signOut(Context context) {
        // Unlike FirebaseUI's signOut, which returns a Task, this signs out at once and returns
        // nothing.
        FirebaseAuth.getInstance().signOut();
    }

    /** A sign-in provider; the stand-in signs in a local user whichever is given. */
    public static class IdpConfig {
        private IdpConfig() { }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {
        private SignInIntentBuilder() { }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        /** The intent has no context to take the app's package from, so it asks the running application. */
        public Intent build() {
            Context application = ActivityThread.currentApplication();
            return new Intent(application, StandInSignInActivity.class);
        }
    }
}
