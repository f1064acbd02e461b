package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuth: holds the user signed in through the
 * stand-in sign-in screen (com.firebase.ui.auth.StandInSignInActivity) for the life of the process.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() { }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Null when nobody is signed in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Stand-in only: called by the stand-in sign-in screen. */
    public synchronized void signInLocalUser(String uid, String displayName) {
        currentUser = new FirebaseUser(uid, displayName);
    }

    /** Stand-in only: called by AuthUI.signOut. */
    public synchronized void signOut() {
        currentUser = null;
    }

    /** Nothing adds auth state listeners here, so there is nothing to remove. */
    public void removeAuthStateListener(AuthStateListener listener) {
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
