/*
 * Registers this device with Firebase Cloud Messaging and turns incoming messages into local
 * notifications. Both a token fetched when the service is created and a token delivered by
 * onNewToken go to handleDeviceToken. That method starts a background HTTP post of the token to
 * the app server, subscribes to the topics, stores a sent flag in the default SharedPreferences
 * and sends a local registration-complete broadcast. An incoming message with a notification body
 * becomes a notification whose text and target activity depend on that body. The
 * notificationChannel field lets the channel be created only once for each service instance.
 */
package com.cyritor.cylalio.takemything;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cylalio.takemything.libs.LoginStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FirebaseNotificationService extends FirebaseMessagingService {
	
	private static final String TAG = FirebaseNotificationService.class.getSimpleName();
	/**
	 * Each entry is prefixed with "/topics/" in subscribeTopics.
	 */
	private static final String[] TOPICS = {"global"};
	/**
	 * Stays null below API 26, or when no NotificationManager was returned.
	 */
	private NotificationChannel notificationChannel = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.w(TAG, "onCreate");
		// The token is fetched again each time the service is created, so the server receives it
		// even when it has not changed.
		getToken();
	}
	
	private void getToken() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						// On a failed task the error is logged and the token is neither sent nor
						// subscribed.
						if (!task.isSuccessful()) {
							Log.w(TAG, "getToken: getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						InstanceIdResult result = task.getResult();
						String token = null;
						if (result != null) {
							token = result.getToken();
						}

						Log.w(TAG, "getToken: " + token);
						if (token != null) {
							handleDeviceToken(token);
						}
					}
				});
	}
	
	
	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		Log.w(TAG, "onNewToken: " + s);
		// A rotated token takes the same path as one fetched in onCreate.
		handleDeviceToken(s);
	}
	
	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String from = remoteMessage.getFrom();
		
		String message = null;
		
		// Only the notification payload is read, so a data-only message leaves message null and
		// shows nothing.
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		if (notification != null) {
			message = notification.getBody();
		}
		
		Log.w(TAG, "onMessageReceived: From: " + from);
		Log.w(TAG, "onMessageReceived: Message: " + message);
		
		if (message != null) {
			sendNotification(message);
		}
	}
	
	/**
	 * Create and show a simple notification containing the received FCM message.
	 */
	private void sendNotification(String message) {
		
		// fromNotification marks any body that is not a known key, and fromMenuNotifications marks
		// only "matchTransporter".
		boolean fromNotification = false;
		boolean fromMenuNotifications = false;
		String contentText = message;
		
		// For example, "matchTransporter" shows its localized string and opens ObjectsMap, while
		// "hello" falls to default and shows "hello" verbatim. The caller only passes a non-null
		// message, which the switch needs.
		switch (message) {
			case "sendObjectInfoToTransporter":
				contentText = getString(R.string.notification_send_object_info_to_transporter);
				break;
			case "matchTransporter":
				contentText = getString(R.string.notification_match_transporter);
				fromMenuNotifications = true;
				break;
			case "acceptTransport":
				contentText = getString(R.string.notification_accept_transport);
				break;
			default:
				fromNotification = true;
				break;
		}
		
		
		PendingIntent pendingIntent;
		if (fromMenuNotifications) {
			Intent intent = new Intent(this, ObjectsMap.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("fromNotification", true);
			// Request code 0 is shared by both branches. FLAG_UPDATE_CURRENT puts this message's
			// extras into a PendingIntent that is still pending, and FLAG_ONE_SHOT lets it fire only
			// once.
			pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The two other known keys open MainActivity with no extras.
			if (fromNotification) {
				intent.putExtra("fromNotification", true);
				intent.putExtra("fromNotificationMessage", message);
			}
			pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder;
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// From API 26 on a notification channel is needed
		if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("takemythings.notification", "TakeMyThings", NotificationManager.IMPORTANCE_HIGH);
			// Configure the notification channel.
			channel.enableLights(true);
			channel.enableVibration(true);
			channel.setShowBadge(true);
			channel.setBypassDnd(true);
			
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
				notificationChannel = channel;
			}
		}
		
		
		// The channel ID here must match the one created above. Older versions use the builder
		// that takes no channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder =
					new NotificationCompat.Builder(this, "takemythings.notification")
							.setSmallIcon(R.drawable.ic_stat_logo)
							.setContentTitle("Take My Things")
							.setContentText(contentText)
							.setAutoCancel(true)
							.setSound(defaultSoundUri)
							.setContentIntent(pendingIntent);
		} else {
			notificationBuilder =
					new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.ic_stat_logo)
							.setContentTitle("Take My Things")
							.setContentText(contentText)
							.setAutoCancel(true)
							.setSound(defaultSoundUri)
							.setContentIntent(pendingIntent);
		}
		
		// Because the fixed ID is 0, each new notification replaces the one currently shown.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}
	
	private void handleDeviceToken(String token) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FirebaseNotificationService.this);
		Log.w(TAG, "handleNewToken: " + token);
		try {
			Log.i(TAG, "FCM Registration Token: " + token);
			
			// Send the new token to the server
			sendRegistrationToServer(token);
			
			// Subscribe to topic channels
			subscribeTopics();
			
			// Remember whether the token has been sent to the server
			prefs.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
			
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			prefs.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
		}
		
		// Notify UI that registration has completed.
		Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
		
	}
	
	/**
	 * Sends the token to the app server on a background thread.
	 */
	private void sendRegistrationToServer(final String token) {
		// Android does not allow network calls on the main thread, so the blocking post runs on
		// its own thread.
		new Thread() {
			@Override
			public void run() {
				doSendRegistrationToServer(token);
			}
		}.start();
		
	}
	
	private void doSendRegistrationToServer(String token) {
		Log.d(TAG, "This is the registration token" + token);
		HttpClient httpclient = new DefaultHttpClient();
		// The URL is the serverAddress string resource followed by the registration path.
		HttpPost httppost = new HttpPost(getString(R.string.serverAddress) + "/oauth/set_registration_token");
		
		// "it" remains only if getLanguage throws. Otherwise the device's language code is sent.
		String lang = "it";// default language
		try {
			lang = Locale.getDefault().getLanguage();
		} catch (Exception e) {
		}
		
		try {
			// The login access token is sent with the FCM token, which links this device to the
			// logged-in account on the server.
			String oauthAccessToken = LoginStatus.getAccessToken();
			
			// Two is only the starting capacity, and the list grows to hold the four pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<>(2);
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("access_token", oauthAccessToken));
			nameValuePairs.add(new BasicNameValuePair("type", "Android"));
			nameValuePairs.add(new BasicNameValuePair("lang", lang));
			
			
			// Sends the token, access_token, type and lang as a form-urlencoded body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// The response body is only logged, and no status code is acted on.
			String stringResponse = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "server response" + stringResponse);
			
		} catch (ClientProtocolException e) {
			Log.d(TAG, "ClientProtocolException", e);
			
		} catch (IOException e) {
			Log.d(TAG, "IOException", e);
		} finally {
			// Runs on success and on either exception, so the client's connections are released in
			// every case.
			httpclient.getConnectionManager().shutdown();
		}
		
		
	}

	/**
	 * Subscribe to any topics of interest, as defined by the TOPICS constant.
	 */
	private void subscribeTopics() {
		FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
		for (String topic : TOPICS) {
			// For example, "global" becomes the topic name "/topics/global".
			pubSub.subscribeToTopic("/topics/" +topic);
		}
	}
	

}
