/*
 * A settings panel tied to the "settings_prefs" SharedPreferences: a sound switch, an answer-time
 * spinner and a language spinner. init fills the spinners, restores the saved choices and only
 * then attaches the listeners. Each change is saved at once with apply() and reported to the
 * listener. A language change also sets the app locale through Lingver and then calls
 * onLanguageChosen.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.os.ConfigurationCompat;

import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miridex.kvizkerek.R;
import miridex.kvizkerek.settings.SettingsData;
import miridex.kvizkerek.sound.SoundManager;

public class SettingsLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    SwitchCompat soundSwitch;
    Spinner timeSpinner;
    Spinner languageSpinner;

    List<String> spinnerValues;
    List<String> languageValues;

    SharedPreferences settingsPrefs;
    SettingsDialogListener listener;

    AdapterView.OnItemSelectedListener timeListener;
    AdapterView.OnItemSelectedListener languageListener;

    int currentLanguageIndex;

    public SettingsLayout(Context context) {
        super(context);
    }
    public SettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SettingsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public SettingsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //fill out the UI elements and set their listeners
    public void init(final SettingsDialogListener listener){
        this.listener = listener;

        //get the saved settings
        Context app = getContext().getApplicationContext();
        settingsPrefs = app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);

        soundSwitch = findViewById(R.id.soundSwitch);
        timeSpinner = findViewById(R.id.answerTimeSpinner);
        languageSpinner = findViewById(R.id.languageSpinner);

        //init the spinners
        loadSpinners();

        //show the settings
        int savedTimeIndex = settingsPrefs.getInt("seconds_to_answer", SettingsData.SECONDS_TO_ANSWER_DEFAULT);
        timeSpinner.setSelection(savedTimeIndex);

        // Position 0 means the system language; setLanguage removes the key for that choice, so a
        // missing key reads back as 0.
        currentLanguageIndex = settingsPrefs.getInt("language_chosen", 0);
        languageSpinner.setSelection(currentLanguageIndex);

        soundSwitch.setChecked(settingsPrefs.getBoolean("sound_on", true));

        //set the listeners
        soundSwitch.setOnCheckedChangeListener(this);

        timeListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                listener.playSound(SoundManager.SoundType.TICK);

                // Negative positions are not saved; the tick still plays.
                if(position < 0){
                    return;
                }

                settingsPrefs.edit().putInt("seconds_to_answer", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        languageListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setLanguage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        timeSpinner.setOnItemSelectedListener(timeListener);
        languageSpinner.setOnItemSelectedListener(languageListener);
    }

    private void setLanguage(int languageIndex){

        // Picking the language that is already chosen saves nothing and does not reset the locale.
        if(languageIndex == currentLanguageIndex){
            return;
        }

        SharedPreferences.Editor prefsEditor = settingsPrefs.edit();
        String newLanguage;

        if(languageIndex == 0){
            // Position 0 follows the system locale, using the language of the device's first
            // preferred locale.
            newLanguage = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();

            prefsEditor.remove("language_chosen");
        } else {
            // Other positions are looked up in LANGUAGE_TYPES by the same index, so that array
            // must be in the same order as languagesArray.
            newLanguage = SettingsData.LANGUAGE_TYPES[languageIndex];

            prefsEditor.putInt("language_chosen", languageIndex);
        }

        prefsEditor.apply();

        Lingver.getInstance().setLocale(getContext().getApplicationContext(), newLanguage);

        listener.onLanguageChosen();
    }

    //the sound switch has been flipped
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        listener.onSoundSettingsChanged(isChecked);

        //save it to the SharedPreferences
        settingsPrefs.edit().putBoolean("sound_on", isChecked).apply();
    }

    /**
     * Time labels are built in the order of SECONDS_TO_ANSWER_ARRAY, each being the value followed
     * by the seconds string, so spinner positions match the array indices that are saved.
     */
    private void loadSpinners(){

        //add the seconds to answer values
        spinnerValues = new ArrayList<>();

        String secondsString = getResources().getString(R.string.sec);

        for(int value : SettingsData.SECONDS_TO_ANSWER_ARRAY){
            spinnerValues.add(String.valueOf(value) + secondsString);
        }

        //create the adapter, and put it on the spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, spinnerValues);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(spinnerArrayAdapter);

        //add the language values
        languageValues = Arrays.asList(getResources().getStringArray(R.array.languagesArray));

        //create the adapter, and put it on the spinner
        ArrayAdapter<String> languageSpinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, languageValues);
        languageSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageSpinnerAdapter);
    }

    public interface SettingsDialogListener {

        void onLanguageChosen();

        void onSoundSettingsChanged(boolean isOn);

        void playSound(SoundManager.SoundType soundType);
    }
}
