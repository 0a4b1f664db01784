/*
 * When reminders are on in SETTINGS, posts a notification whose Call action opens
 * MainNotificationCallActivity, then stops itself. On the first post the text greets the user by
 * the saved name and explains the reminders. It then sets FirstNotification, so later posts show
 * the short "Don't forget to call" text. Both notifications use id 0, which the call activity
 * cancels when it opens.
 */
package jf.timelogger.application;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class ReminderService extends Service {
private boolean isRunning  = false;

	@Override
	public void onCreate() {
		isRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	
		String mreminders = settings.getString("reminders", "").toString();
		
		if(mreminders.equals("true")) {
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			Intent CallIntent = new Intent(this, MainNotificationCallActivity.class);
        	CallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        	// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the
        	// Call action carries the intent built here.
        	PendingIntent pIntent = PendingIntent.getActivity(this, 0, CallIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// Any value other than "true", including the unset default, selects the introduction
			// text.
			if(settings.getString("FirstNotification", "").toString().equals("true")) {
				// build notification
				NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("Time Sheet")
						.setContentText("Don't forget to call")
				        .setSound(defaultSoundUri)
				        .addAction(R.drawable.ic_call_white_24dp, "Call", pIntent);

				NotificationManager notificationManager = 
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, mBuilder.build());
			} else {
				// build notification
				String name = settings.getString("name", "").toString();
				NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("Time Sheet")
				        .setStyle(new NotificationCompat.BigTextStyle()
				                .bigText("Hey "+name+", I now will show you notification to make it easier for you to call in and out. They appear based on your past entries. Just click the call button, and be on your way."))
				        .setSound(defaultSoundUri)
				        .addAction(R.drawable.ic_call_white_24dp, "Call", pIntent);

				NotificationManager notificationManager = 
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, mBuilder.build());
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("FirstNotification", "true");
				editor.commit();
			}
			
			// The service stops itself after every start request, whether or not a notification
			// was posted.
			stopSelf();
		}else {
			stopSelf();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		isRunning  = false;
	}
	private void Set_log() {}	
}
