package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

/**
 * Stand-in for the FirebaseUI sign-in flow: a small screen (built in code) with a name field and
 * a sign-in button. Signing in makes a local user - a uid generated once and kept on the device,
 * and the name given - and returns RESULT_OK with what IdpResponse.fromResultIntent reads. Backing
 * out returns RESULT_CANCELED with no data.
 */
public class StandInSignInActivity extends Activity {

    private static final String PREFS = "stand_in_sign_in";
    private static final String UID = "uid";
    private static final String NAME = "name";

    private EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Sign in");
        title.setTextSize(22);
        layout.addView(title);

        nameField = new EditText(this);
        nameField.setSingleLine();
        nameField.setHint("Name");
        nameField.setText(prefs.getString(NAME, "Player"));
        layout.addView(nameField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button signInButton = new Button(this);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(view -> signIn());
        layout.addView(signInButton);

        setContentView(layout);
    }

    private void signIn() {
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) name = "Player";
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String uid = prefs.getString(UID, null);
        if (uid == null) uid = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString(UID, uid).putString(NAME, name).apply();

        FirebaseAuth.getInstance().signInLocalUser(uid, name);
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_UID, uid));
        finish();
    }
}
