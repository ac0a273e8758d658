/*
 * Drives a custom on-screen keyboard that is part of the activity's layout, and keeps the system
 * soft keyboard hidden. register attaches a target view and its margins, sets up the shared
 * EditText (length limit, hint, default text, colour) and stores the complete and add listeners,
 * then shows the panel. Keys edit whichever AppCompatEditText has focus; if focus is elsewhere,
 * any key or button just hides the keyboard. Showing the panel pushes the target view up by a
 * bottom margin, and hiding it restores an even margin.
 */
package com.veltalio.doashot.immersive;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.veltalio.doashot.Constants;
import com.veltalio.doashot.R;
import com.veltalio.doashot.utils.ViewUtils;
import com.veltalio.doashot.utils.ViewUtils2;

public class ImmersiveKeyboard implements KeyboardView.OnKeyboardActionListener {
    private EditText et;
    private View mView, content, focusOut;
    /**
     * Both values are in dp. A margin of -1 leaves the target view's layout untouched.
     */
    private int margin = 0, marginBottom = 150;
    private RelativeLayout rlKeyboard;
    private KeyboardView keyboardView;
    private Keyboard keyboard;
    private Button btnConfirm, btnAdd;
    private Activity activity;
    /**
     * The shift state lives in this object, so it carries over from one register call to the next.
     */
    private boolean caps = false;
    private OnCompleteListener onCompleteListener;
    private OnAddListener onAddListener;

    public ImmersiveKeyboard(Activity activity) {
        this.activity = activity;

        // Create your custom keyboard
        rlKeyboard = activity.findViewById(R.id.rl_keyboardview);
        keyboardView = activity.findViewById(R.id.keyboardview);
        content = activity.findViewById(R.id.rl_k_content);
        focusOut = activity.findViewById(R.id.focus_out);
        btnConfirm = activity.findViewById(R.id.btn_kb_confirm);
        btnAdd = activity.findViewById(R.id.btn_kb_add);
        // Chooses the Russian key layout when the current language is "ru", and the default layout
        // otherwise.
        keyboard = new Keyboard(activity, Constants.currentLanguage.equals("ru") ? R.xml.keyboardru : R.xml.keyboard);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setPreviewEnabled(false); // NOTE Do not show the preview balloons
        et = activity.findViewById(R.id.et_keyboard);
        et.setShowSoftInputOnFocus(false); //Disable standard keyboard
        // Together with setShowSoftInputOnFocus(false), this keeps the system keyboard from
        // appearing over the custom one.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Handle key presses
        keyboardView.setOnKeyboardActionListener(this);

        // Add complete listeners
        focusOut.setOnClickListener(v -> hideCustomKeyboard());
        btnConfirm.setOnClickListener(v -> hideComplete());
        btnAdd.setOnClickListener(v -> addComplete());
    }

    private void addComplete() {
        View focusCurrent = activity.getWindow().getCurrentFocus();
        // The check matches the exact class only, so subclasses of AppCompatEditText count as "no
        // editable focus".
        if (focusCurrent==null || focusCurrent.getClass()!= AppCompatEditText.class) {
            hideCustomKeyboard();
            return;
        }
        EditText edittext= (EditText) focusCurrent;
        Editable editable = edittext.getText();

        // Unlike confirm, adding neither hides the keyboard nor clears a listener, so several
        // values can be added in a row.
        if(onAddListener != null) onAddListener.onAdd(editable.toString());
    }

    private void hideComplete() {
        View focusCurrent = activity.getWindow().getCurrentFocus();
        if (focusCurrent==null || focusCurrent.getClass()!= AppCompatEditText.class) {
            hideCustomKeyboard();
            return;
        }
        EditText edittext= (EditText) focusCurrent;
        Editable editable = edittext.getText();

        if(onCompleteListener != null) onCompleteListener.onComplete(editable.toString());
        hideCustomKeyboard();

        // Cleared so that a later confirm does nothing until register supplies a new listener. The
        // DONE key path below does not clear it.
        onCompleteListener = null;
    }

    @Override public void onKey(int primaryCode, int[] keyCodes) {
        View focusCurrent = activity.getWindow().getCurrentFocus();
        if (focusCurrent==null || focusCurrent.getClass()!= AppCompatEditText.class) {
            hideCustomKeyboard();
            return;
        }
        EditText edittext = (EditText) focusCurrent;
        Editable editable = edittext.getText();
        // Edits happen at the selection start, that is, at the cursor.
        int start = edittext.getSelectionStart();

        switch(primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // Deletes the single character before the cursor, and does nothing when the cursor
                // is at 0.
                if(start > 0)
                    editable.delete(start - 1, start);
                break;
            case Keyboard.KEYCODE_DONE:
                if(onCompleteListener != null) onCompleteListener.onComplete(editable.toString());
                hideCustomKeyboard();
                break;
            case Keyboard.KEYCODE_SHIFT:
                caps = !caps;
                keyboard.setShifted(caps);
                keyboardView.invalidateAllKeys();
                break;
            default:
                // Any other key code is inserted as its character. Code 97 gives 'a', or 'A' while
                // caps is on; non-letters ignore caps.
                char code = (char) primaryCode;
                if(Character.isLetter(code) && caps) {
                    code = Character.toUpperCase(code);
                }

                editable.insert(start, Character.toString(code));
        }
    }

    public void showKeyboard() {
        rlKeyboard.setVisibility(View.VISIBLE);

        ViewUtils2.Companion.showView(focusOut, () -> null);
        ViewUtils2.Companion.showViewFromBottom(content, activity, () -> null);

        keyboardView.setEnabled(true);
        // While the keyboard is shown, the target's bottom margin becomes marginBottom dp, 150
        // unless register set another value.
        setContentViewMargin(ViewUtils.dpToPx(activity.getResources(), marginBottom));
    }

    public void hideCustomKeyboard() {
        ViewUtils2.Companion.hideView(focusOut, () -> null);
        // The panel is set GONE only in the slide-out callback, so the animation can play first.
        ViewUtils2.Companion.hideViewToBottom(content, activity, () -> {
            rlKeyboard.setVisibility(View.GONE);
            return null;
        });

        keyboardView.setEnabled(false);
        // On hide, the bottom margin uses the same dp value as the other three sides.
        setContentViewMargin(ViewUtils.dpToPx(activity.getResources(), margin));
    }

    /**
     * The parameter is already in pixels, while the local margin shadows the dp field and is
     * converted. mView must have RelativeLayout.LayoutParams.
     */
    private void setContentViewMargin(int marginBottom) {
        if(margin == -1 || mView == null) return;

        int margin = ViewUtils.dpToPx(activity.getResources(), this.margin);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, marginBottom);
        mView.setLayoutParams(layoutParams);
    }

    /**
     * Sets up one editing session. The margins are in dp. A maxLen over 15 picks cyan styling,
     * otherwise green. defaultValue must be non-null, since its length places the cursor.
     */
    public void register(View v, int margin, int marginBottom, int maxLen, String defaultValue, String hint, final OnCompleteListener oc, final OnAddListener oa) {
        mView = v;
        this.margin = margin;
        this.marginBottom = marginBottom;
        onCompleteListener = oc;
        onAddListener = oa;

        btnConfirm.setBackgroundResource(maxLen > 15 ? R.drawable.ic_keyboard_v_cyan : R.drawable.ic_keyboard_v_green);
        et.setTextColor(activity.getResources().getColor(maxLen > 15 ? R.color.mt_cyan : R.color.mt_green));
        et.setOnTouchListener((v1, event) -> {
            // The event is forwarded so the cursor still moves on touch; returning false lets
            // normal handling go on.
            v1.onTouchEvent(event);
            return false;
        });

        et.setFilters(new InputFilter[0]);
        // Replaces all earlier filters, so only this session's length limit applies.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        et.setHint(hint);
        et.setText(defaultValue);

        // Disable text suggestions
        int inputType = et.getInputType();
        et.setInputType(inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Show keyboard
        et.requestFocus();
        // Puts the cursor after the default text, so typing appends to it.
        et.setSelection(defaultValue.length());
        showKeyboard();
    }

    @Override public void onPress(int arg0) {}

    @Override public void onRelease(int primaryCode) {}

    @Override public void onText(CharSequence text) {}

    @Override public void swipeDown() {}

    @Override public void swipeLeft() {}

    @Override public void swipeRight() {}

    @Override public void swipeUp() {}

    public interface OnCompleteListener {
        void onComplete(String value);
    }

    public interface OnAddListener {
        void onAdd(String value);
    }
}
