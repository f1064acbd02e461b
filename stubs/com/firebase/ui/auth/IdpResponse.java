package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for com.firebase.ui.auth.IdpResponse: the answer of the stand-in sign-in screen.
 */
public class IdpResponse {

    /** The signed-in user's uid, put in the result intent by StandInSignInActivity. */
    static final String EXTRA_UID = "com.firebase.ui.auth.standin.UID";

    private IdpResponse() { }

    /** Null when the sign-in screen was backed out of (no data). */
    public static IdpResponse fromResultIntent(Intent data) {
        return data != null && data.hasExtra(EXTRA_UID) ? new IdpResponse() : null;
    }
}
