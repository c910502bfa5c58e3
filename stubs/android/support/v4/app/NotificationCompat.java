// Stand-in for android.support.v4.app.NotificationCompat of the Android support library: the served support-v4
// r7 lacks InboxStyle and BigPictureStyle, so this small replacement hands each call made by the app on to
// android.app.Notification.Builder and its styles.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Hands every builder and style call straight to the platform Notification.Builder and its
 * InboxStyle and BigPictureStyle, so this stub works only where those platform classes exist,
 * unlike the support library, which also runs on older Android releases that lack them.
 */
public class NotificationCompat
{
	public static abstract class Style
	{
		final Notification.Style style;

		Style(Notification.Style style)
		{
			this.style = style;
		}
	}

	public static class InboxStyle extends Style
	{
		public InboxStyle()
		{
			super(new Notification.InboxStyle());
		}

		public InboxStyle addLine(CharSequence cs)
		{
			((Notification.InboxStyle)style).addLine(cs);
			return this;
		}
	}

	public static class BigPictureStyle extends Style
	{
		public BigPictureStyle()
		{
			super(new Notification.BigPictureStyle());
		}

		public BigPictureStyle bigPicture(Bitmap b)
		{
			((Notification.BigPictureStyle)style).bigPicture(b);
			return this;
		}
	}

	public static class Builder
	{
		private final Notification.Builder b;

		public Builder(Context context)
		{
			b = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
		public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
		public Builder setNumber(int number) { b.setNumber(number); return this; }
		public Builder setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); return this; }
		public Builder setStyle(Style style) { b.setStyle(style.style); return this; }
		public Builder setProgress(int max, int progress, boolean indeterminate) { b.setProgress(max, progress, indeterminate); return this; }
		public Builder setOngoing(boolean ongoing) { b.setOngoing(ongoing); return this; }
		public Builder setSound(Uri sound) { b.setSound(sound); return this; }
		public Builder setVibrate(long[] pattern) { b.setVibrate(pattern); return this; }
		public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
		public Builder setDeleteIntent(PendingIntent intent) { b.setDeleteIntent(intent); return this; }
		public Builder setDefaults(int defaults) { b.setDefaults(defaults); return this; }
		public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }

		public Notification build()
		{
			return b.build();
		}
	}
}
