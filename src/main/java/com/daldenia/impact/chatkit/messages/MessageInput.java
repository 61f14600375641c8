package com.daldenia.impact.chatkit.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.legacy.widget.Space;

import com.airbnb.lottie.LottieAnimationView;
import com.daldenia.impact.R;
import com.daldenia.impact.model.MyCustomEvent;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * A view that encapsulates an {@link EditText}, a send button and extra buttons
 */
public class MessageInput extends RelativeLayout
        implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    protected Space attachmentButtonSpace;
    private boolean lastFocus;
    Boolean isEditing = false;
    Boolean isStartEditing = false;
    protected EditText messageInput;
    protected LottieAnimationView messageSendButton;
    protected ImageButton attachmentButton;
    protected ImageButton gifyButton;
    protected Space sendButtonSpace;
    protected Space gifButtonSpace;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private GifClickListener gifClickListener;
    private CharSequence input;

    private int delayTypingStatusMillis;

    long keyPressedDuration, lastDown;

    /**
     * Interface definition for a callback to be invoked when sender button is clicked.
     * @see #setInputListener(InputListener)
     */
    public interface InputListener {
        /**
         * Fires when user click a send button.
         * @param input input entered by user
         * @return values indicates if input should be cleared or not
         */
        boolean onSubmit(CharSequence input);

        void onFirstSend();
        void onSecondSend();
        void onThirdSend();
        void onDismiss();
    }

    /**
     * Interface definition for a callback to be invoked when attachment button is clicked.
     * @see #setAttachmentsListener(AttachmentsListener)
     */
    public interface AttachmentsListener {
        /**
         * Fires when user click on attachment button.
         */
        void onAddAttachments();
    }

    public interface TypingListener {
        /**
         * Fires on typing keypress callback - first time.
         */
        void onStartTyping();

        /**
         * Fires on delay after typing keypress callback.
         */
        void onStopTyping();
    }

    /**
     * Interface definition for a callback to be invoked when the gif button is clicked.
     * @see #setGifListener(GifClickListener)
     */
    public interface GifClickListener {
        /**
         * Fires when user click on the gif button.
         */
        void onGiphyClick();
    }

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Sets a listener to fire callbacks of the input.
     * @param listener input listener.
     * @see InputListener
     */
    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    /**
     * Sets a listener to fire attachments callbacks.
     * @param listener attachments listener.
     * @see AttachmentsListener
     */
    public void setAttachmentsListener(AttachmentsListener listener) {
        attachmentsListener = listener;
    }

    /**
     * Sets a listener to fire gifClick callback.
     * @param listener gif click listener.
     * @see GifClickListener
     */
    public void setGifListener(GifClickListener listener) {
        gifClickListener= listener;
    }


    /**
     * Returns the listener for the gifClick callback.
     * @return GifClickListener listener gifListener.
     * @see GifClickListener
     */
    public GifClickListener getGifListener() {
        return gifClickListener;
    }

    /**
     * Sets a listener to rig onStartTyping and onStopTyping
     * @param listener TypingListener listener.
     * @see TypingListener
     */
    public void setTypingListener(TypingListener listener) {
        typingListener = listener;
    }

    /**
     * Returns the {@link EditText} used for message input
     * @return the {@link EditText} used for message input
     */
    public EditText getInputEditText() {
        return messageInput;
    }

    /**
     * Returns the send button of the input
     * @return the send button of the input
     */
    public LottieAnimationView getButton() {
        return messageSendButton;
    }

    /**
     * Returns the gify button of the input
     * @return the gify button of the input
     */
    public ImageButton getGifyButton() {
        return gifyButton;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.messageSendButton) {
            // The text is cleared only when the listener returns true. With no listener,
            // onSubmit() returns false and the text is kept.
            if (onSubmit()) {
                messageInput.setText("");
            }

            // Posting without delay ends the typing status right after a send, instead of waiting
            // out the debounce delay.
            removeCallbacks(typingTimerRunnable);
            post(typingTimerRunnable);
        } else if (id == R.id.attachmentButton) {
            onAddAttachments();
        } else if (id == R.id.giphyButton) {
            EventBus.getDefault().post(new MyCustomEvent("gif"));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only while the field is empty does the send button act as a hold-and-release control.
        // Returning true consumes the gesture, so onClick never fires for it. With text present
        // this returns false and a normal click submits.
        if(input.length() == 0) // if there's no text
        {
        if(event.getAction() == MotionEvent.ACTION_DOWN) // when button is pressed
        {
            lastDown = System.currentTimeMillis();
            // The text field and the other buttons stay disabled for the whole press. The
            // ACTION_UP and ACTION_CANCEL branches turn them back on.
            messageInput.setEnabled(false);
            attachmentButton.setEnabled(false);
            gifyButton.setEnabled(false);
            EventBus.getDefault().post(new MyCustomEvent("touch"));
            Log.i("test", "" + keyPressedDuration);
            Log.i("test", "" + "true");
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) // when button is up
        {
            messageInput.setEnabled(true);
            attachmentButton.setEnabled(true);
            gifyButton.setEnabled(true);
            // The hold time picks the callback. For example, a press held 1500 ms falls in (1050,
            // 2100] and calls onSecondSend(). A press longer than 3200 ms calls none of the three.
            keyPressedDuration = System.currentTimeMillis() - lastDown;
            if (keyPressedDuration <= 1050) {
                // up to about 1 second
                onFirstSend();
            } else if (keyPressedDuration > 1050 && keyPressedDuration <= 2100) {
                // more than 1 seconds
                onSecondSend();
            } else if(keyPressedDuration > 2100 && keyPressedDuration <= 3200) {
                onThirdSend();
            }

        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) // when the press is cancelled
        {
            messageInput.setEnabled(true);
            attachmentButton.setEnabled(true);
            gifyButton.setEnabled(true);
        }
            return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        input = s;
        if(s.length() > 0) {
            isStartEditing = true;
        if (!isEditing)
            {
                isEditing = true;

                // The first half of the animation plays once, when the field goes from empty to
                // non-empty. isEditing stops it replaying on every keystroke.
                messageSendButton.setMinAndMaxProgress(0.000f,0.5f);
                messageSendButton.playAnimation();
            }
        // onStartTyping fires once per typing burst. isTyping stays true until the timer runnable
        // or a send clears it.
        if(!isTyping) {
            isTyping = true;
            if (typingListener != null) {
                typingListener.onStartTyping();
            }
        }

        // Debounce
        removeCallbacks(typingTimerRunnable);
        // Each change reposts the runnable. onStopTyping therefore fires only after
        // delayTypingStatusMillis with no further edits.
        postDelayed(typingTimerRunnable, delayTypingStatusMillis);
        }
        else
        {
            // isStartEditing makes the reverse half play only after the first half has played.
            // Clearing a field that was already empty does not animate.
            if(isStartEditing)
            {
                isStartEditing = false;
                if (isEditing)
                {
                isEditing = false;
                }

                // The second half of the animation returns the button to its empty-field state.
                messageSendButton.setMinAndMaxProgress(0.500f,1.000f);
                messageSendButton.playAnimation();
            }
        }


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // onStopTyping fires only on the change from focused to unfocused, not on every focus
        // callback.
        if (lastFocus && !hasFocus && typingListener != null) {
            typingListener.onStopTyping();
        }
        lastFocus = hasFocus;
    }

    /**
     * The runnable is shared by the debounce and the send path. Because of the isTyping guard,
     * repeated runs report stop only once.
     */
    private Runnable typingTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTyping) {
                isTyping = false;
                if (typingListener != null) {
                    typingListener.onStopTyping();
                }
            }
        }
    };

    private boolean onSubmit() {
        // A missing listener counts as a rejected submit.
        return inputListener != null && inputListener.onSubmit(input);
    }

    private void onFirstSend() {
        if (inputListener != null)
            inputListener.onFirstSend();
    }

    private void onSecondSend() {
        if (inputListener != null)
            inputListener.onSecondSend();
    }

    private void onThirdSend() {
        if (inputListener != null)
            inputListener.onThirdSend();
    }


    private void onDismiss() {
        if (inputListener != null)
            inputListener.onDismiss();
    }

    private void onAddAttachments() {
        if (attachmentsListener != null)
            attachmentsListener.onAddAttachments();
    }

    private void onGiphyClicked() {
        if (gifClickListener != null)
            gifClickListener.onGiphyClick();
    }

    private boolean isTyping;

    private void init(Context context, AttributeSet attrs) {
        // The views must be inflated before any style value can be applied to them.
        init(context);
        MessageInputStyle style = MessageInputStyle.parse(context, attrs);
        messageInput.setMaxLines(style.getInputMaxLines());
        messageInput.setHint(style.getInputHint());
        messageInput.setText(style.getInputText());
        messageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getInputTextSize());
        messageInput.setTextColor(style.getInputTextColor());
        messageInput.setHintTextColor(style.getInputHintColor());
        ViewCompat.setBackground(messageInput, style.getInputBackground());
        setCursor(style.getInputCursorDrawable());
        attachmentButton.setVisibility(style.showAttachmentButton() ? VISIBLE : GONE);
        attachmentButtonSpace.setVisibility(style.showAttachmentButton() ? VISIBLE : GONE);
        attachmentButtonSpace.getLayoutParams().width = (style.getAttachmentButtonMargin());

        gifButtonSpace.getLayoutParams().width = (style.getInputButtonMargin());

        messageSendButton.getLayoutParams().width = (style.getInputButtonWidth());
        messageSendButton.getLayoutParams().height = (style.getInputButtonHeight());
        // Style padding is a fallback. Any non-zero padding already set on this view, for example
        // from XML, is kept.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0 && getPaddingTop() == 0 && getPaddingBottom() == 0)
            setPadding(style.getInputDefaultPaddingLeft(),
                    style.getInputDefaultPaddingTop(),
                    style.getInputDefaultPaddingRight(),
                    style.getInputDefaultPaddingBottom());

        // This value is read only when the view is built from attributes. The single-argument
        // constructor leaves it at 0, so the stop-typing timer is posted with no delay.
        delayTypingStatusMillis = style.getDelayTypingStatus();
    }

    private void init(Context context) {
        inflate(context, R.layout.view_message_input, this);
        messageInput = findViewById(R.id.messageInput);
        messageSendButton = findViewById(R.id.messageSendButton);
        attachmentButton = findViewById(R.id.attachmentButton);
        sendButtonSpace = findViewById(R.id.sendButtonSpace);
        attachmentButtonSpace = findViewById(R.id.attachmentButtonSpace);

        gifyButton = findViewById(R.id.giphyButton);
        gifButtonSpace = findViewById(R.id.giphyButtonSpace);

        messageSendButton.setOnClickListener(this);
        messageSendButton.setOnTouchListener(this);
        gifyButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        messageInput.addTextChangedListener(this);
        // This runs after the text watcher is added, so the watcher sees the initial empty text.
        messageInput.setText("");
        messageInput.setOnFocusChangeListener(this);
    }

    private void setCursor(Drawable drawable) {
        // A null drawable keeps the platform's default cursor.
        if (drawable == null) return;
        // Any reflection failure is swallowed, and the default cursor stays in place.
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            Object editor;
            Class<?> clazz;
            // Before Jelly Bean the cursor fields sit on TextView itself. From Jelly Bean on they
            // sit on the internal editor object held in mEditor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                editor = messageInput;
                clazz = TextView.class;
            } else {
                field = TextView.class.getDeclaredField("mEditor");
                field.setAccessible(true);
                editor = field.get(messageInput);
                clazz = editor.getClass();
            }
            field = clazz.getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            // Both slots of the cursor drawable array get the same drawable.
            field.set(editor, new Drawable[]{drawable, drawable});
        } catch (Exception ignored) {
        }
    }
}
