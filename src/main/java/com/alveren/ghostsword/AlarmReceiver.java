/*
 * Posts the daily login-reward reminder when its broadcast arrives. The reward text is chosen by
 * the login counter that GameActivityHandler stores in the "default" preferences, and tapping the
 * notification opens GameActivity.
 */
package com.alveren.ghostsword;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Any exception from building or posting the notification is swallowed, so a failed reminder
	 * never crashes the receiving process.
	 */
	public void onReceive(Context context, Intent intent) {
		try {
			showNotification(context);
		}
		catch (Exception e) {
			
		}
	}
	
	protected void showNotification(Context context)
	{
		String text1 = "每日签到登录领奖啦！";
		String[] text2 = {"4个水晶", "4888金币", "6个水晶", "6888金币", "8个水晶", "8888金币", "10个水晶"};
		String text3 = "等你拿";
		
		SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		// Counter values of 7 or more wrap to index 0 so text2's seven entries are not overrun;
		// for example a stored counter of 3 selects "6888金币".
		int nIndex = prefs.getInt("LoginCounter", 0);
		if (nIndex >= 7) {
			nIndex = 0;
		}
		
		Intent resultIntent = new Intent(context, GameActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(GameActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// The back stack built from GameActivity's declared parent gives the tapped notification
		// normal navigation; FLAG_UPDATE_CURRENT reuses any existing pending intent with request
		// code 0 and updates its extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker("鬼剑传奇")
				.setWhen(System.currentTimeMillis()).setContentTitle("鬼剑传奇").setContentText(text1 + text2[nIndex] + text3)
				.setContentIntent(resultPendingIntent).build();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// GameActivity.onCreate cancels this same id, so starting the game clears the reminder,
		// and reposting under it replaces the earlier one.
		notificationManager.notify(19820123, noti);
	}
}
