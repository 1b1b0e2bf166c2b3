package callstate;

import android.content.Context;

/**
 * The phone's current call: off the hook or not, and since when (PhoneStateListenerService
 * records it; AutoSpeakerService reads it).
 */
public final class CallStateRecorder {

    private static CallStateRecorder instance;

    private boolean offHook;
    private long since;

    private CallStateRecorder() {
    }

    public static synchronized CallStateRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new CallStateRecorder();
        }
        return instance;
    }

    public synchronized void updateCallState(boolean offHook, String number) {
        this.offHook = offHook;
        this.since = System.currentTimeMillis();
    }

    public synchronized boolean isOffHook() {
        return offHook;
    }

    public synchronized long getSince() {
        return since;
    }
}
