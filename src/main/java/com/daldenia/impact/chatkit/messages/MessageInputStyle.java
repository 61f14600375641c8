/*
 * Reads MessageInput's XML attributes once into a bundle of values that the input view then reads
 * through getters. parse reads each styled attribute with its fallback, recycles the TypedArray,
 * then loads the four default paddings, which come from resources and can't be set from XML. No
 * setters exist, so the values stay as parse left them.
 */
package com.daldenia.impact.chatkit.messages;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.daldenia.impact.R;

/**
 * MessageInput's look, read from its XML attributes (R.styleable.MessageInput). Attributes left
 * out fall back to the input_* dimensions and the default text colours.
 */
class MessageInputStyle {

    private static final int DEFAULT_MAX_LINES = 5;
    private static final int DEFAULT_DELAY_TYPING_STATUS = 1500;

    private int inputMaxLines;
    private String inputHint;
    private String inputText;
    private int inputTextSize;
    private int inputTextColor;
    private int inputHintColor;
    private Drawable inputBackground;
    private Drawable inputCursorDrawable;
    private boolean showAttachmentButton;
    private int attachmentButtonMargin;
    private int inputButtonMargin;
    private int inputButtonWidth;
    private int inputButtonHeight;
    private int delayTypingStatus;

    private int inputDefaultPaddingLeft;
    private int inputDefaultPaddingRight;
    private int inputDefaultPaddingTop;
    private int inputDefaultPaddingBottom;

    static MessageInputStyle parse(Context context, AttributeSet attrs) {
        MessageInputStyle style = new MessageInputStyle();
        // obtainStyledAttributes resolves values from the attribute set and the theme; the array
        // must be recycled once read, which happens before the paddings are loaded.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MessageInput);

        style.inputMaxLines = typedArray.getInt(R.styleable.MessageInput_inputMaxLines, DEFAULT_MAX_LINES);
        // Text attributes have no fallback: a missing hint or text gives null.
        style.inputHint = typedArray.getString(R.styleable.MessageInput_inputHint);
        style.inputText = typedArray.getString(R.styleable.MessageInput_inputText);
        // getDimensionPixelSize rounds to whole pixels, and the fallback is already in pixels, so
        // both branches give the same unit.
        style.inputTextSize = typedArray.getDimensionPixelSize(R.styleable.MessageInput_inputTextSize, dimension(context, R.dimen.input_text_size));
        // The fallback colour is resolved even when the attribute is set, because Java evaluates
        // the default argument before the call.
        style.inputTextColor = typedArray.getColor(R.styleable.MessageInput_inputTextColor, ContextCompat.getColor(context, R.color.dark_grey_two));
        style.inputHintColor = typedArray.getColor(R.styleable.MessageInput_inputHintColor, ContextCompat.getColor(context, R.color.warm_grey_three));
        // No fallback drawable: a missing attribute gives null.
        style.inputBackground = typedArray.getDrawable(R.styleable.MessageInput_inputBackground);
        style.inputCursorDrawable = typedArray.getDrawable(R.styleable.MessageInput_inputCursorDrawable);
        // The attachment button stays hidden unless the XML asks for it.
        style.showAttachmentButton = typedArray.getBoolean(R.styleable.MessageInput_showAttachmentButton, false);
        // The attachment and button margins share one default dimension but are read from separate
        // attributes.
        style.attachmentButtonMargin = typedArray.getDimensionPixelSize(R.styleable.MessageInput_attachmentButtonMargin, dimension(context, R.dimen.input_button_margin));
        style.inputButtonMargin = typedArray.getDimensionPixelSize(R.styleable.MessageInput_inputButtonMargin, dimension(context, R.dimen.input_button_margin));
        style.inputButtonWidth = typedArray.getDimensionPixelSize(R.styleable.MessageInput_inputButtonWidth, dimension(context, R.dimen.input_button_width));
        style.inputButtonHeight = typedArray.getDimensionPixelSize(R.styleable.MessageInput_inputButtonHeight, dimension(context, R.dimen.input_button_height));
        // Read as a plain int, with no unit conversion.
        style.delayTypingStatus = typedArray.getInt(R.styleable.MessageInput_delayTypingStatus, DEFAULT_DELAY_TYPING_STATUS);

        // After recycle the TypedArray must not be read again, so every styled read comes before
        // this line.
        typedArray.recycle();

        // Read straight from resources, not from attributes, so XML can't change them.
        style.inputDefaultPaddingLeft = dimension(context, R.dimen.input_padding_left);
        style.inputDefaultPaddingRight = dimension(context, R.dimen.input_padding_right);
        style.inputDefaultPaddingTop = dimension(context, R.dimen.input_padding_top);
        style.inputDefaultPaddingBottom = dimension(context, R.dimen.input_padding_bottom);
        return style;
    }

    private static int dimension(Context context, int dimenRes) {
        // Converts a dimension resource to whole pixels for the current display density, e.g. 8dp
        // at density 2 gives 16.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * Plain getters follow; the values don't change after parse.
     */
    int getInputMaxLines() {
        return inputMaxLines;
    }

    String getInputHint() {
        return inputHint;
    }

    String getInputText() {
        return inputText;
    }

    int getInputTextSize() {
        return inputTextSize;
    }

    int getInputTextColor() {
        return inputTextColor;
    }

    int getInputHintColor() {
        return inputHintColor;
    }

    Drawable getInputBackground() {
        return inputBackground;
    }

    Drawable getInputCursorDrawable() {
        return inputCursorDrawable;
    }

    boolean showAttachmentButton() {
        return showAttachmentButton;
    }

    int getAttachmentButtonMargin() {
        return attachmentButtonMargin;
    }

    int getInputButtonMargin() {
        return inputButtonMargin;
    }

    int getInputButtonWidth() {
        return inputButtonWidth;
    }

    int getInputButtonHeight() {
        return inputButtonHeight;
    }

    int getDelayTypingStatus() {
        return delayTypingStatus;
    }

    int getInputDefaultPaddingLeft() {
        return inputDefaultPaddingLeft;
    }

    int getInputDefaultPaddingRight() {
        return inputDefaultPaddingRight;
    }

    int getInputDefaultPaddingTop() {
        return inputDefaultPaddingTop;
    }

    int getInputDefaultPaddingBottom() {
        return inputDefaultPaddingBottom;
    }
}
