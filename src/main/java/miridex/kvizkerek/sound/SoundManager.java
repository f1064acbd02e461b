/*
 * Loads a fixed set of sound effects into a SoundPool on a background AsyncTask and plays them on
 * request. create() starts the task, which builds a three-stream pool and loads each SoundType raw
 * resource, storing the returned sample id on the enum constant. The pool then calls
 * onLoadComplete, which finds the constant by that id and marks it loaded. playSoundEffect only
 * plays constants marked loaded, so requests made earlier are silent. release() cancels the task
 * and frees the pool, and the manager's own lock orders it against building, loading and load
 * callbacks.
 */
package miridex.kvizkerek.sound;

import android.content.Context;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import miridex.kvizkerek.R;

public class SoundManager implements SoundPool.OnLoadCompleteListener {

    public enum SoundType {
        ALARM, ALL_ANSWER_GOOD, BAD_ANSWER, CHOOSE_CATEGORY, CLICK, DOUBLE, FORBIDDEN, GAME_ENDED,
        GOOD_ANSWER, GOOD_ANSWER_ASK, NEW_RECORD, NOTI, POP, ROUND_END_LOST, ROUND_END_WON, SHOW_QUESTION,
        TICK, TIMER_TICK, WHEEL, WHEEL_HIDE, WHEEL_RESULT, WHEEL_SHOW;

        /**
         * Stored on the enum constants themselves, so every SoundManager instance shares these ids
         * and flags.
         */
        int mySoundId;
        boolean loaded;

        /**
         * A linear search over all constants. It returns null when no constant holds the id.
         */
        public static SoundType getSoundWithId(int mySoundId) {
            for (SoundType sound : SoundType.values()) {
                if (sound.getMySoundId() == mySoundId)
                    return sound;
            }
            return null;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public void setMySoundId(int mySoundId) {
            this.mySoundId = mySoundId;
        }

        public int getMySoundId() {
            return mySoundId;
        }

        public float getVolume() {
            // The three wheel sounds play at a lower volume than all the others.
            switch (this) {
                case WHEEL:
                case WHEEL_HIDE:
                case WHEEL_SHOW:
                    return 0.75f;
                default:
                    return 0.99f;
            }
        }

        public int getWavResourceId() {
            // Every constant has a case, so the default branch is only there to satisfy the
            // compiler.
            switch (this) {
                case WHEEL:
                    return R.raw.wheel;
                case WHEEL_HIDE:
                    return R.raw.wheel_disappear;
                case WHEEL_SHOW:
                    return R.raw.wheel_appear;
                case ALARM:
                    return R.raw.alarm;
                case ALL_ANSWER_GOOD:
                    return R.raw.all_answer_good;
                case BAD_ANSWER:
                    return R.raw.bad_answer;
                case CHOOSE_CATEGORY:
                    return R.raw.choose_category;
                case CLICK:
                    return R.raw.click;
                case TIMER_TICK:
                    return R.raw.watch_tick;
                case POP:
                    return R.raw.pop;
                case WHEEL_RESULT:
                    return R.raw.wheel_result;
                case DOUBLE:
                    return R.raw.double_c;
                case GAME_ENDED:
                    return R.raw.game_ended;
                case GOOD_ANSWER:
                    return R.raw.good_answer_ask;
                case GOOD_ANSWER_ASK:
                    return R.raw.good_answer;
                case NEW_RECORD:
                    return R.raw.new_record;
                case FORBIDDEN:
                    return R.raw.forbidden;
                case NOTI:
                    return R.raw.noti;
                case ROUND_END_LOST:
                    return R.raw.round_end_lost;
                case ROUND_END_WON:
                    return R.raw.round_end_won;
                case SHOW_QUESTION:
                    return R.raw.question;
                case TICK:
                    return R.raw.tick;
                default:
                    return 0;
            }
        }
    }

    /**
     * Stays null until the load task builds it and becomes null again after release().
     * playSoundEffect treats null as "play nothing".
     */
    SoundPool mySoundPool;
    SoundLoadTask loadTask;

    /**
     * The weak reference keeps the manager from holding the context alive. If the context is gone
     * when the task runs, nothing is loaded.
     */
    WeakReference<Context> contextRef;

    /**
     * A static class holding a weak reference, so a pending task does not keep the manager alive.
     */
    static class SoundLoadTask extends AsyncTask<Void, Void, Void> {

        WeakReference<SoundManager> soundManagerRef;

        SoundLoadTask(SoundManager soundManager) {
            soundManagerRef = new WeakReference<>(soundManager);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SoundManager soundManager = soundManagerRef.get();
            Context context = soundManager == null ? null : soundManager.contextRef.get();
            if (soundManager != null && context != null) {
                synchronized (soundManager) {
                    // A release() that came first cancelled the task: no pool is built that
                    // nobody releases.
                    if (isCancelled()) {
                        return null;
                    }
                    // At most three effects can sound at once.
                    soundManager.mySoundPool = new SoundPool.Builder().setMaxStreams(3).build();
                    soundManager.mySoundPool.setOnLoadCompleteListener(soundManager);
                }
                for (SoundType sound : SoundType.values()) {
                    // Under the lock, release() cannot null the pool between the check and the
                    // load, and onLoadComplete waits until the sample id is stored.
                    synchronized (soundManager) {
                        // The pool is null here when release() ran while loading was in progress.
                        // The loop then stops and leaves the remaining sounds unloaded.
                        if (soundManager.mySoundPool == null || sound == null) {
                            break;
                        }
                        // load returns a sample id right away. Decoding finishes later and is
                        // reported through onLoadComplete.
                        sound.setMySoundId(soundManager.mySoundPool.load(context, sound.getWavResourceId(), 1));
                    }
                }
            }
            return null;
        }
    }

    /**
     * Nothing is loaded yet at this point: create() must be called before any sound can play.
     */
    public SoundManager(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void playSoundEffect(SoundType soundEnum) {
        if (mySoundPool == null) {
            return;
        }
        try {
            // A sound still loading is skipped silently. The play arguments are left and right
            // volume, priority 0, loop 0 (play once) and rate 1 (normal speed).
            if (soundEnum.isLoaded()) {
                float volume = soundEnum.getVolume();
                mySoundPool.play(soundEnum.getMySoundId(), volume, volume, 0, 0, 1);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a failed effect never interrupts the caller.
            Log.d("DEBUG", "Error while playing sound: " + e.getMessage());
        }
    }

    /**
     * AsyncTask.execute must be called on the main thread. The loading itself runs in
     * doInBackground.
     */
    public void create() {
        loadTask = new SoundLoadTask(this);
        loadTask.execute();
    }

    public synchronized void release() {
        // Cleanup
        if (loadTask != null) {
            // cancel(false) does not interrupt the task. The task sees the cancellation through
            // isCancelled under this same lock.
            loadTask.cancel(false);
        }
        if (mySoundPool != null) {
            mySoundPool.release();
            // Clearing the field makes later playSoundEffect calls no-ops and ends the loader's
            // loop.
            mySoundPool = null;
        }
    }

    @Override
    public synchronized void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A status of 0 means the sample decoded successfully. Any other status leaves the sound
        // unloaded and is only logged.
        if (status == 0) {
            SoundType sound = SoundType.getSoundWithId(sampleId);
            if (sound != null) {
                sound.setLoaded(true);
            }
        } else {
            Log.d("DEBUG", "Error while loading sound " + sampleId + ", status " + status);
        }
    }
}
