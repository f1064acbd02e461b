/*
 * Tests the main menu's online-game button against the FirebaseAuth state. Each test builds the
 * menu, runs four seconds of looper time, and then uses clickOnline to tap the button and take the
 * intent it started. When signed out, that intent targets StandInSignInActivity, and its result is
 * fed back to the menu with receiveResult. When signed in, or after a successful sign-in, the
 * intent targets OnlineActivity. tearDown destroys the menu and signs out so no user carries over
 * into the next test.
 */
package miridex.kvizkerek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import miridex.kvizkerek.online.OnlineActivity;

/** Main menu -> "online game": sign-in, backing out of it, signed-in start and no network. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSignInTest {

    /**
     * Held so tearDown can destroy the activity a test started; it stays null if startMenu was
     * never called.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // Signing out here keeps the user signed in by one test out of the next.
        FirebaseAuth.getInstance().signOut();
    }

    private MainActivity startMenu() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(4000);
        return controller.get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the intent the menu started for the click, or null if it started none. Each call
     * takes that intent off the shadow's queue.
     */
    private static Intent clickOnline(MainActivity menu) {
        menu.findViewById(R.id.onlineGameButton).performClick();
        idle(200);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void signingInOpensTheOnlineScreenAndBackingOutTellsToSignIn() {
        // Signing out first makes the click go to sign-in rather than straight to the online
        // screen.
        FirebaseAuth.getInstance().signOut();
        MainActivity menu = startMenu();

        Intent signInIntent = clickOnline(menu);
        assertEquals(StandInSignInActivity.class.getName(), signInIntent.getComponent().getClassName());
        // A cancelled result with no data: the menu shows the signInForOnlineGame toast and, even
        // after 500 ms, starts nothing.
        shadowOf(menu).receiveResult(signInIntent, Activity.RESULT_CANCELED, null);
        assertEquals(menu.getString(R.string.signInForOnlineGame), ShadowToast.getTextOfLatestToast());
        idle(500);
        assertNull(shadowOf(menu).getNextStartedActivity());

        signInIntent = clickOnline(menu);
        // The sign-in activity is built from the very intent the menu started, so its result can
        // be passed back against that same intent.
        StandInSignInActivity signIn = Robolectric.buildActivity(StandInSignInActivity.class, signInIntent).setup().get();
        // The form is the first child of the content view; its child 1 is filled in as the name
        // field and child 2 is clicked as the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("Anna");
        ((Button) form.getChildAt(2)).performClick();
        assertEquals("Anna", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        // The menu gets the sign-in activity's own result code and intent, and after 300 ms it has
        // started OnlineActivity.
        shadowOf(menu).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle(300);
        assertEquals(OnlineActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInOpensTheOnlineScreenAtOnceAndNoNetworkDisablesTheButton() {
        // With a user already signed in, the click skips sign-in.
        FirebaseAuth.getInstance().signInLocalUser("u1", "Anna");
        MainActivity menu = startMenu();
        Intent next = clickOnline(menu);
        assertNotNull(next);
        assertEquals(OnlineActivity.class.getName(), next.getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network and broadcasting CONNECTIVITY_ACTION lets the menu react to
        // losing the network; the 100 ms run that reaction.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        View online = menu.findViewById(R.id.onlineGameButton);
        assertFalse(online.isEnabled());
        // Without a network the button is disabled and dimmed to an alpha of 0.4.
        assertEquals(0.4f, online.getAlpha(), 0.01f);
    }
}
