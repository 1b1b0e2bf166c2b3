/*
 * Wraps Android's CountDownTimer so a countdown can be paused and resumed from where it stopped.
 * Each start creates a new platform timer for the remaining time, and each tick updates
 * timeLeftInMillis. pause cancels that timer but keeps the remainder, while finishing or stop
 * resets it to the full duration.
 */
package test.liruimin.utils.utils;

import android.os.CountDownTimer;

public class CustomCountDownTimer {
    private long millisInFuture;
    private long countDownInterval;
    private long timeLeftInMillis;
    private CountDownTimer countDownTimer;
    /**
     * True whenever no platform timer is counting. start and restart act only when it is true, so
     * repeated calls do not stack timers.
     */
    private boolean isPaused = true;
    private TimerListener listener;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval, TimerListener listener) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.timeLeftInMillis = millisInFuture;
        this.listener = listener;
    }

    private void startCountDown(long millis) {
        countDownTimer = new CountDownTimer(millis, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // On finish, the remainder is reset to the full length, so the next start runs a
                // whole countdown again.
                timeLeftInMillis = millisInFuture;
                isPaused = true;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    public boolean isRunning() {
        return !isPaused;
    }

    /**
     * Resuming starts from the last reported tick value, so time that passed after that tick is
     * counted again.
     */
    public void pause() {
        if (!isPaused) {
            isPaused = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    public void restart() {
        if (isPaused) {
            isPaused = false;
            startCountDown(timeLeftInMillis);
        }
    }

    public void start() {
        if (isPaused) {
            isPaused = false;
            startCountDown(timeLeftInMillis);
        }
    }

    /**
     * Unlike pause, stop throws away the remainder.
     */
    public void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timeLeftInMillis = millisInFuture;
        isPaused = true;
    }

    public interface TimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
