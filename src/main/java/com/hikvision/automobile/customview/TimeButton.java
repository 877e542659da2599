/*
 * startTimer saves the current text, disables the button and runs a 60-second CountDownTimer that
 * ticks each second. stopTimer, whether called early or by onFinish, cancels it and restores the
 * text and the enabled state.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that, once started, stays disabled for 60 seconds and counts them down on its face.
 */
public class TimeButton extends Button {

    private static final long SECONDS = 60;

    private CharSequence normalText;
    private CountDownTimer timer;

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // Stops any running count first, so the real text is restored before it is saved again and
        // a face like "42s" is not saved in its place.
        stopTimer();
        normalText = getText();
        setEnabled(false);
        setText(SECONDS + "s");
        timer = new CountDownTimer(SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: with 59400 ms left, (59400 + 999) / 1000 gives 60s, and with 800 ms
                // left it gives 1s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                stopTimer();
            }
        };
        timer.start();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(normalText);
            setEnabled(true);
        }
    }
}
