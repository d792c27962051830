package com.dalnovo.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens and closes the soft keyboard for the text field of a layout, and tells a callback when the
 * keyboard comes up or goes away (seen from how much of the window the keyboard covers).
 */
public class SoftKeyboard {
    /** Part of the window height the keyboard must cover to count as shown. */
    private static final float SHOWN_PART = 0.15f;

    private final ViewGroup layout;
    private final InputMethodManager im;
    private SoftKeyboardChanged callback;
    private boolean shown;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();

        /** The keyboard is up and the layout has settled under it. */
        void onSoftKeyboardShowoOver();
    }

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        this.im = im;
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    checkKeyboard();
                }
            };
            layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void unRegisterSoftKeyboardCallback() {
        if (layoutListener != null) {
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        callback = null;
    }

    /**
     * Shows the keyboard for the layout's field once the layout is in a window.
     */
    public void openSoftKeyboard() {
        layout.post(new Runnable() {
            @Override
            public void run() {
                EditText field = field();
                if (field != null) {
                    field.requestFocus();
                    im.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public void closeSoftKeyboard() {
        im.hideSoftInputFromWindow(layout.getWindowToken(), 0);
    }

    private void checkKeyboard() {
        View root = layout.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        boolean nowShown = height > 0 && height - visible.bottom > height * SHOWN_PART;
        if (nowShown == shown || callback == null) {
            return;
        }
        shown = nowShown;
        final SoftKeyboardChanged c = callback;
        if (nowShown) {
            c.onSoftKeyboardShow();
            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (shown) {
                        c.onSoftKeyboardShowoOver();
                    }
                }
            });
        } else {
            c.onSoftKeyboardHide();
        }
    }

    /** The focused field of the layout, else its first one. */
    private EditText field() {
        View focused = layout.findFocus();
        if (focused instanceof EditText) {
            return (EditText) focused;
        }
        return firstField(layout);
    }

    private static EditText firstField(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText e = firstField((ViewGroup) child);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
