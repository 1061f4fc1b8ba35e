package com.landetor.ringtones.custom.views.keyboardclickblocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-screen layer over the lists. MainActivity's touch listener closes the search keyboard; the
 * mode decides whether the touches that the listener lets through are swallowed.
 */
public class KeyBoardClickBlocker extends View {

    public enum KEYBOARD_CLICK_BLOCKER_MODE_ENUM {
        BLOCK_ALL,
        BLOCK_NONE
    }

    private KEYBOARD_CLICK_BLOCKER_MODE_ENUM mode = KEYBOARD_CLICK_BLOCKER_MODE_ENUM.BLOCK_NONE;

    public KeyBoardClickBlocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetKeyBoardClickBlockerState(KEYBOARD_CLICK_BLOCKER_MODE_ENUM mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mode == KEYBOARD_CLICK_BLOCKER_MODE_ENUM.BLOCK_ALL;
    }
}
