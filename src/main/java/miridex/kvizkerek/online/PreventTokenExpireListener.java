/*
 * Logs the first auth state change it receives and then removes itself from FirebaseAuth, so it
 * reacts only once.
 */
package miridex.kvizkerek.online;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class PreventTokenExpireListener implements FirebaseAuth.AuthStateListener {

    AppCompatActivity activity;
    public PreventTokenExpireListener(AppCompatActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        Log.d("DEBUG", "Auth state changed");
        firebaseAuth.removeAuthStateListener(this);
    }
}
