/*
 * Maps each message to a signed view type and each view type back to a layout and holder class,
 * which it builds by reflection. MessagesListAdapter calls getViewType for each position and
 * getHolder when RecyclerView needs a new holder of that type, then calls onBind on the holder;
 * the image loader is placed on each holder after construction. The four configs start with the
 * default holder classes and layout 0, so each one must be replaced through its setter before a
 * holder of that kind is needed.
 */
package com.daldenia.impact.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.impact.R;
import com.daldenia.impact.chatkit.commons.ImageLoader;
import com.daldenia.impact.chatkit.commons.models.IMessage;
import com.daldenia.impact.chatkit.commons.models.MessageContentType;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Chooses the holder class and item layout of each message: incoming or outgoing (by sender id),
 * text or image (by a non-null image url). Item layouts use the ids messageText, messageTime,
 * messageUserAvatar and image; a layout may leave out any of them.
 */
public class MessageHolders {

    /**
     * Distinct positive codes; getViewType negates them for incoming messages, giving four types:
     * 131, -131, 132 and -132.
     */
    private static final int VIEW_TYPE_TEXT_MESSAGE = 131;
    private static final int VIEW_TYPE_IMAGE_MESSAGE = 132;

    /**
     * Each default holder class has both constructors, so a null payload reaches the (View,
     * Object) one.
     */
    private HolderConfig incomingTextConfig = new HolderConfig(IncomingTextMessageViewHolder.class, 0, null);
    private HolderConfig outcomingTextConfig = new HolderConfig(OutcomingTextMessageViewHolder.class, 0, null);
    private HolderConfig incomingImageConfig = new HolderConfig(IncomingImageMessageViewHolder.class, 0, null);
    private HolderConfig outcomingImageConfig = new HolderConfig(OutcomingImageMessageViewHolder.class, 0, null);

    public MessageHolders() {
    }

    /**
     * The holder class needs a (View, Object) or a (View) constructor; the payload reaches only
     * the former. Returns this so the setters can be chained.
     */
    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, @LayoutRes int layout, Object payload) {
        incomingTextConfig = new HolderConfig(holder, layout, payload);
        return this;
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, @LayoutRes int layout) {
        return setIncomingTextConfig(holder, layout, null);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, @LayoutRes int layout, Object payload) {
        outcomingTextConfig = new HolderConfig(holder, layout, payload);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, @LayoutRes int layout) {
        return setOutcomingTextConfig(holder, layout, null);
    }

    /**
     * Image holders are typed to MessageContentType.Image so their onBind can read the image url.
     */
    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, @LayoutRes int layout, Object payload) {
        incomingImageConfig = new HolderConfig(holder, layout, payload);
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, @LayoutRes int layout) {
        return setIncomingImageConfig(holder, layout, null);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, @LayoutRes int layout, Object payload) {
        outcomingImageConfig = new HolderConfig(holder, layout, payload);
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, @LayoutRes int layout) {
        return setOutcomingImageConfig(holder, layout, null);
    }

    /**
     * Positive for outgoing messages, negative for incoming ones.
     */
    int getViewType(IMessage message, String senderId) {
        // Compares the message's sender id with the adapter's; a message with a null sender id
        // always counts as incoming.
        boolean isOutcoming = message.getUser() != null && message.getUser().equals(senderId);
        // A message that implements Image but has a null url is treated as text.
        boolean isImage = message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null;
        int type = isImage ? VIEW_TYPE_IMAGE_MESSAGE : VIEW_TYPE_TEXT_MESSAGE;
        // Example: an incoming image gives -132, an outgoing text gives 131.
        return isOutcoming ? type : -type;
    }

    BaseMessageViewHolder getHolder(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        HolderConfig config;
        // Reverses getViewType; any code other than 131, -131 and 132 lands on the incoming image
        // config, which covers -132.
        switch (viewType) {
            case VIEW_TYPE_TEXT_MESSAGE:
                config = outcomingTextConfig;
                break;
            case -VIEW_TYPE_TEXT_MESSAGE:
                config = incomingTextConfig;
                break;
            case VIEW_TYPE_IMAGE_MESSAGE:
                config = outcomingImageConfig;
                break;
            default:
                config = incomingImageConfig;
                break;
        }
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches holder views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        BaseMessageViewHolder holder = createHolder(config, view);
        // Set after construction, so holder constructors see imageLoader as null; it is in place
        // by the first onBind.
        holder.imageLoader = imageLoader;
        return holder;
    }

    /**
     * Uses the holder's (View, Object) constructor when it has one, else its (View) constructor.
     */
    private static BaseMessageViewHolder createHolder(HolderConfig config, View view) {
        try {
            try {
                // getDeclaredConstructor also finds non-public constructors, and setAccessible
                // lets them be called from here.
                Constructor<? extends BaseMessageViewHolder> constructor = config.holder.getDeclaredConstructor(View.class, Object.class);
                constructor.setAccessible(true);
                return constructor.newInstance(view, config.payload);
            } catch (NoSuchMethodException e) {
                Constructor<? extends BaseMessageViewHolder> constructor = config.holder.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return constructor.newInstance(view);
            }
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside the holder's
            // constructor, surfaces as an unchecked exception naming the class, with the cause
            // kept.
            throw new UnsupportedOperationException("Could not create " + config.holder.getName(), e);
        }
    }

    static String formatTime(Date date) {
        // Hours in 24-hour form and minutes in the default locale, e.g. 09:30; a null date yields
        // an empty string.
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * One holder class, item layout and optional payload for each kind of message.
     */
    private static class HolderConfig {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;
        final Object payload;

        HolderConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }
    }

    /**
     * Base of every message holder. payload is the object given with the holder's config.
     */
    public static abstract class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        /**
         * Copied from the adapter's per-message state on every bind; package-private, so only this
         * package sets it.
         */
        boolean isSelected;
        protected Object payload;
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Called by MessagesListAdapter on every bind, including when a recycled holder shows
         * another message, so it must set every view it uses each time.
         */
        public abstract void onBind(MESSAGE message);
    }

    /**
     * Text bubble with the sent time.
     */
    public static class BaseTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        protected TextView text;
        protected TextView time;

        public BaseTextMessageViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }

        public BaseTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            init(itemView);
        }

        /**
         * Views are looked up once per holder rather than on each bind; a missing id leaves the
         * field null, which onBind checks.
         */
        private void init(View itemView) {
            text = itemView.findViewById(R.id.messageText);
            time = itemView.findViewById(R.id.messageTime);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message.getMessage());
            }
            if (time != null) {
                time.setText(formatTime(message.getSentAt()));
            }
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseTextMessageViewHolder<MESSAGE> {

        /**
         * onBind leaves this view as the layout draws it; subclasses can load the sender's avatar
         * into it.
         */
        protected ImageView userAvatar;

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }
    }

    /**
     * Adds nothing to the base text holder; having its own class gives outgoing text a separate
     * default config.
     */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseTextMessageViewHolder<MESSAGE> {

        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /**
     * Image loaded through the adapter's ImageLoader, with the sent time.
     */
    public static class BaseImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {

        protected ImageView image;
        protected TextView time;

        public BaseImageMessageViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }

        public BaseImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            init(itemView);
        }

        private void init(View itemView) {
            image = itemView.findViewById(R.id.image);
            time = itemView.findViewById(R.id.messageTime);
        }

        @Override
        public void onBind(MESSAGE message) {
            // Skipped when the adapter has no image loader; the url is non-null here, since
            // getViewType sends messages with null urls to the text holders.
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl());
            }
            if (time != null) {
                time.setText(formatTime(message.getSentAt()));
            }
        }
    }

    /**
     * The incoming and outgoing image holders differ only by class, which lets each side have its
     * own default config.
     */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseImageMessageViewHolder<MESSAGE> {

        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseImageMessageViewHolder<MESSAGE> {

        public OutcomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }
}
