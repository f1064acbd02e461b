/*
 * Profile tab that shows the signed-in user's display name and lets them set, change or remove a
 * nickname or sign out. initialize must run after inflation: it wires the views, then draws the
 * nickname texts from the given nickname. Button clicks play a click sound, update the local
 * nickname, redraw the texts and report the new value, possibly null, to the listener; pressing
 * Enter in the field only closes the keyboard and does not save.
 */
package miridex.kvizkerek.online.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.auth.FirebaseUser;

import miridex.kvizkerek.R;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;
import miridex.kvizkerek.util.Moderator;

public class ProfileLayout extends ConstraintLayout implements View.OnClickListener, View.OnKeyListener {

    AppCompatEditText nicknameEditText;
    TextView changeNicknameButton, removeNicknameButton, nicknameChooseTextView;
    View logoutButton;
    ProfileLayoutEventListener listener;
    /**
     * Current nickname, null when none is set; every text in loadNicknameTexts is derived from it.
     */
    String nickname;

    public ProfileLayout(Context context) {
        super(context);
    }

    public ProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(final FirebaseUser user, final ProfileLayoutEventListener listener, final String nickname) {
        this.listener = listener;
        this.nickname = nickname;

        initViews(user);
        loadNicknameTexts();
    }

    private void initViews(final FirebaseUser user) {
        logoutButton = findViewById(R.id.signOutButton);
        logoutButton.setOnClickListener(this);

        changeNicknameButton = findViewById(R.id.addNicknameButton);
        changeNicknameButton.setOnClickListener(this);

        removeNicknameButton = findViewById(R.id.removeNicknameButton);
        removeNicknameButton.setOnClickListener(this);

        nicknameChooseTextView = findViewById(R.id.canChooseNickname);

        nicknameEditText = findViewById(R.id.nicknameEditText);
        nicknameEditText.setOnKeyListener(this);
        TextView userNameTextView = findViewById(R.id.userName);
        userNameTextView.setText(user.getDisplayName());
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-down of Enter is consumed; returning false for other events leaves them to
        // the field's normal handling.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard();
            nicknameEditText.clearFocus();
            return true;
        }
        return false;
    }

    private void setNickname() {
        // getText may return null, which is treated as an empty entry.
        final String enteredText = nicknameEditText.getText() == null ? "" : nicknameEditText.getText().toString();
        final String filteredNickname = Moderator.removeUglyWords(enteredText).trim();
        // Text that is empty after filtering and trimming clears the nickname instead of saving a
        // blank one.
        if (filteredNickname.length() == 0) {
            nickname = null;
        } else {
            // Longer names are cut to 15 characters, e.g. a 20-character entry keeps its first 15.
            nickname = filteredNickname.length() > 15 ? filteredNickname.substring(0, 15) : filteredNickname;
        }
    }

    /**
     * Keeps the label, field, button text and remove button in step with nickname; the remove
     * button is hidden when there is none.
     */
    private void loadNicknameTexts() {
        final String text = nickname == null ? getResources().getString(R.string.youCanChooseNickname) : getResources().getString(R.string.youCanChangeNickname) + nickname;
        nicknameChooseTextView.setText(text);
        nicknameEditText.setText(nickname == null ? "" : nickname);
        changeNicknameButton.setText(nickname == null ? R.string.giveNicknameButton : R.string.changeNicknameButton);
        removeNicknameButton.setVisibility(nickname == null ? View.GONE : View.VISIBLE);
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(nicknameEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // The click sound plays for every button, before its action.
        listener.playSound(SoundManager.SoundType.CLICK);

        if (view == logoutButton) {
            // Disabled at once so repeated taps cannot request logout twice.
            logoutButton.setEnabled(false);
            listener.onLogoutButtonPressed();
        }else if (view == changeNicknameButton) {
            // Focus and keyboard are dropped before the entry is read and the texts are redrawn.
            if (nicknameEditText.hasFocus()) {
                nicknameEditText.clearFocus();
                hideKeyboard();
            }
            setNickname();
            loadNicknameTexts();
            // The listener receives the cleaned nickname, or null when the entry was empty.
            listener.onNicknameChanged(nickname);
        } else if (view == removeNicknameButton) {
            nickname = null;
            loadNicknameTexts();
            // Removal reports null, the same value an empty entry gives.
            listener.onNicknameChanged(nickname);
        }
    }

    /**
     * Extends SoundPlayer, which supplies the playSound call used in onClick.
     */
    public interface ProfileLayoutEventListener extends SoundPlayer{
        void onLogoutButtonPressed();
        void onNicknameChanged(String nickname);
    }
}
