/*
 * Offers one fluent Notification.Builder API across Android versions. create picks the most
 * specific nested subclass for the running SDK level. Those subclasses form a chain, V26, V24,
 * V23, V21, V17, V16, then the base, and each overrides only what its level adds. Base versions of
 * version-dependent setters do nothing and return this, so callers can call every setter
 * unconditionally. setContext creates the underlying builder and must run before any setter;
 * create does this.
 */
package cyvatro.sensorautorotation.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationBuilderCompat {
    /**
     * Null until setContext runs.
     */
    protected Notification.Builder builder;
    protected Context context;

    public static NotificationBuilderCompat create(Context context)
    {
        NotificationBuilderCompat result;

        // Example: SDK 25 gets V24, so custom views use the API 24 methods while setChannelId
        // stays a no-op; SDK 20 gets V17.
        if (Build.VERSION.SDK_INT >= 26) result = new V26();
        else if (Build.VERSION.SDK_INT >= 24) result = new V24();
        else if (Build.VERSION.SDK_INT >= 23) result = new V23();
        else if (Build.VERSION.SDK_INT >= 21) result = new V21();
        else if (Build.VERSION.SDK_INT >= 17) result = new V17();
        else if (Build.VERSION.SDK_INT >= 16) result = new V16();
        else result = new NotificationBuilderCompat();

        result.setContext(context);

        return result;
    }

    protected void setContext(Context context) {
        this.context = context;
        // Constructor without a channel; V26 replaces it.
        this.builder = new Notification.Builder(context);
    }

    public NotificationBuilderCompat setSmallIcon(int icon) {
        this.builder.setSmallIcon(icon);
        return this;
    }

    public NotificationBuilderCompat setContentIntent(PendingIntent intent) {
        this.builder.setContentIntent(intent);
        return this;
    }

    public NotificationBuilderCompat setContentTitle(CharSequence title) {
        this.builder.setContentTitle(title);
        return this;
    }

    public NotificationBuilderCompat setContentText(CharSequence text) {
        this.builder.setContentText(text);
        return this;
    }

    @TargetApi(21)
    private static class V21 extends V17 {
        private V21() { }

        @Override
        public NotificationBuilderCompat setCategory(String category) {
            builder.setCategory(category);
            return this;
        }

        @Override
        public NotificationBuilderCompat setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        @Override
        public NotificationBuilderCompat setVisibility(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }
    }

    /**
     * These three setters do nothing below API 21; V21 and its subclasses forward them.
     */
    public NotificationBuilderCompat setCategory(String category) {
        return this;
    }

    public NotificationBuilderCompat setColor(int color) {
        return this;
    }

    public NotificationBuilderCompat setVisibility(int visibility) {
        return this;
    }

    /**
     * Forwarded at every level, unlike setShowWhen, which needs API 17.
     */
    public NotificationBuilderCompat setWhen(long timestamp) {
        this.builder.setWhen(timestamp);
        return this;
    }

    @TargetApi(17)
    private static class V17 extends V16 {
        private V17() { }

        @Override
        public NotificationBuilderCompat setShowWhen(boolean showWhen) {
            builder.setShowWhen(showWhen);
            return this;
        }
    }

    public Notification build() {
        // getNotification is the build call used below API 16; V16 overrides it with build().
        return this.builder.getNotification();
    }

    @TargetApi(16)
    private static class V16 extends NotificationBuilderCompat {
        @Override
        public Notification build() {
            return builder.build();
        }

        @Override
        public NotificationBuilderCompat setPriority(int pri) {
            builder.setPriority(pri);
            return this;
        }

        @Override
        public NotificationBuilderCompat addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        @Override
        public RemoteViews createBigContentView() {
            // Builds a whole Notification just to read its bigContentView field, so each call does
            // a full build.
            return build().bigContentView;
        }
    }

    /**
     * No-op below API 16; V16 forwards it and V26 drops it again.
     */
    public NotificationBuilderCompat setPriority(int priority) {
        return this;
    }

    /**
     * No-op below API 17; V17 forwards it.
     */
    public NotificationBuilderCompat setShowWhen(boolean showWhen) {
        return this;
    }

    public NotificationBuilderCompat setAutoCancel(boolean autoCancel) {
        this.builder.setAutoCancel(autoCancel);
        return this;
    }

    public NotificationBuilderCompat setDeleteIntent(PendingIntent intent) {
        this.builder.setDeleteIntent(intent);
        return this;
    }

    public NotificationBuilderCompat setTicker(CharSequence tickerText) {
        this.builder.setTicker(tickerText);
        return this;
    }

    public NotificationBuilderCompat setVibrate(long[] pattern) {
        this.builder.setVibrate(pattern);
        return this;
    }

    @TargetApi(23)
    private static class V23 extends V21
    {
        private V23() {
        }

        @Override
        public NotificationBuilderCompat addAction(int icon, CharSequence title, PendingIntent intent) {
            // From API 23 actions are built as Notification.Action with an Icon made from the
            // resource id and the stored context, instead of the int-based call V16 uses.
            this.builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(this.context, icon), title, intent
            ).build());
            return this;
        }
    }

    /**
     * Actions are dropped below API 16.
     */
    public NotificationBuilderCompat addAction(int icon, CharSequence title, PendingIntent intent) {
        return this;
    }

    @TargetApi(24)
    private static class V24 extends V23 {
        private V24() {
        }

        @Override
        public NotificationBuilderCompat setCustomContentView(RemoteViews contentView) {
            builder.setCustomContentView(contentView);
            return this;
        }

        @Override
        public RemoteViews createBigContentView() {
            // From API 24 the builder creates the views itself, with no full build.
            return builder.createBigContentView();
        }

        @Override
        public RemoteViews createContentView() {
            return builder.createContentView();
        }
    }

    @TargetApi(26)
    private static class V26 extends V24 {
        private V26() {
        }

        @Override
        protected void setContext(Context context) {
            this.context = context;
            // Starts with no channel; callers supply one through setChannelId.
            this.builder = new Notification.Builder(context, (String)null);
        }

        /**
         * On API 26 and later, vibration and priority belong to the channel, so these calls are
         * ignored.
         */
        @Override
        public NotificationBuilderCompat setVibrate(long[] pattern) {
            return this;
        }

        @Override
        public NotificationBuilderCompat setPriority(int pri) {
            return this;
        }

        @Override
        public NotificationBuilderCompat setChannelId(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }
    }

    public NotificationBuilderCompat setCustomContentView(RemoteViews contentView) {
        // Below API 24 the older setContent does this; V24 switches to setCustomContentView.
        this.builder.setContent(contentView);
        return this;
    }

    public RemoteViews createBigContentView() {
        // Below API 16 there is no big view, so callers get null.
        return null;
    }

    public RemoteViews createContentView() {
        // Builds the notification to read its contentView field; V24 overrides this without
        // building.
        return this.build().contentView;
    }

    public NotificationBuilderCompat setProgress(int max, int progress, boolean indeterminate) {
        this.builder.setProgress(max, progress, indeterminate);
        return this;
    }

    /**
     * No-op below API 26, where channels do not exist.
     */
    public NotificationBuilderCompat setChannelId(String channelId) {
        return this;
    }
}
