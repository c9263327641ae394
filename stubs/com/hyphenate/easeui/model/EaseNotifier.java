// Stand-in for the Hyphenate EaseUI kit: posts a status-bar notification for a new chat message.
package com.hyphenate.easeui.model;

import java.util.HashSet;
import java.util.Set;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {

	private static final int NOTIFY_ID = 341;

	private final Context appContext;
	private EaseNotificationInfoProvider notificationInfoProvider;
	/** 已通知消息的发送者 */
	private final Set<String> fromUsers = new HashSet<String>();
	/** 已通知的消息数 */
	private int notifyNum;

	public EaseNotifier(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
		notificationInfoProvider = provider;
	}

	/**
	 * 用 provider 提供的标题、图标、文字和跳转发一条通知；标题为 null 时用应用名。
	 */
	public synchronized void onNewMsg(EMMessage message) {
		// Always posts, with no sound, vibration or check that the app is in the background as
		// EaseUI's notifier makes. The fixed NOTIFY_ID makes each message replace the last
		// notification, and the sender set and count never reset, so the provider gets totals
		// since construction.
		fromUsers.add(message.getFrom());
		notifyNum++;
		String title = notificationInfoProvider.getTitle(message);
		if (title == null) {
			title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
		}
		PendingIntent intent = PendingIntent.getActivity(appContext, NOTIFY_ID,
				notificationInfoProvider.getLaunchIntent(message), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(appContext)
				.setSmallIcon(notificationInfoProvider.getSmallIcon(message))
				.setContentTitle(title)
				.setTicker(notificationInfoProvider.getDisplayedText(message))
				.setContentText(notificationInfoProvider.getLatestText(message, fromUsers.size(), notifyNum))
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
	}

	/**
	 * 通知内容由应用提供
	 */
	public interface EaseNotificationInfoProvider {

		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		Intent getLaunchIntent(EMMessage message);

		/** 通知栏正文 */
		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		/** 状态栏滚动文字 */
		String getDisplayedText(EMMessage message);
	}
}
