/*
 * Runs a foreground Android service that routes audio over a Bluetooth SCO link for as long as the
 * service lives. onCreate calls BTmonoVars.setState(1), switches the AudioManager to SCO and
 * communication mode, then posts a persistent notification, using a channel on Android O and
 * later. onDestroy undoes these steps: it sets state 0, stops SCO and cancels notifications. On
 * very old API levels it may also kill the process, depending on a preference. onBind returns
 * null, so this class never hands out LocalBinder.
 */
package com.tormeno.audio2ear;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class BTservice extends Service {
    private static final String TAG = "BTService...";

    /**
     * Read once when the class loads; only onDestroy's FROYO check uses it.
     */
    private static int currentapiVersion = Build.VERSION.SDK_INT;
    /**
     * Serves as both the foreground notification id and the running-state value passed to
     * BTmonoVars.setState.
     */
    private static final int BTmono_ID = 1;

    SharedPreferences preferences;
    @Override
    public void onCreate()
    {
        Log.d(TAG, "onCreate: BTservice..");
        BTmonoVars.setState(BTmono_ID);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null) {
            // The mode is reset to normal before SCO is enabled and started, and is only set to
            // in-communication afterwards; onDestroy reverses this sequence.
            audioManager.setMode(AudioManager.MODE_NORMAL);

            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);


        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.getString("AndroidColor","5");
        Intent intent = new Intent(this,MainActivity.class);
        // Tapping the pre-O notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,0);
        Notification.Builder builder = new Notification.Builder(getBaseContext());
        builder.setAutoCancel(false);
        builder.setTicker(getString(R.string.app_name));
        builder.setContentTitle(getString(R.string.app_name)+" is running");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.colorPrimary));
        }
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        builder.setNumber(100);
        Notification notification =builder.build();
        // FLAG_NO_CLEAR and setOngoing together keep the user from swiping the notification away.
        notification.flags|=Notification.FLAG_NO_CLEAR;
        // On O and later, the notification built above is discarded and a channel-based one is
        // posted instead, because notifications there must name a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(BTmono_ID,notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "com.example.simpleapp";
        String channelName = "My Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(getResources().getColor(R.color.colorPrimary));
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // This notification sets no content intent, so on O and later tapping it does not open
        // MainActivity.
        Notification notification = notificationBuilder.setOngoing(true)
                .setTicker(getString(R.string.app_name))
                .setAutoCancel(false)
                .setContentTitle(getString(R.string.app_name)+" is running")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(BTmono_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and restarts SCO.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        BTmonoVars.setState(0);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not just the one with id
        // BTmono_ID.
        notificationManager.cancelAll();
        // Only on API 8 or lower: the whole process is killed unless the "AndroidVersion"
        // preference is true, and it defaults to false.
        if (currentapiVersion<=Build.VERSION_CODES.FROYO){
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            Boolean androidVer = preferences.getBoolean("AndroidVersion",false);
            if(!androidVer) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: .....");
        return null;
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service instance so a bound client in the same process can call it
         * directly.
         */
        BTservice getService() {
            // Return this service instance so clients can call public methods
            Log.d(TAG, "getService: LocalBinder..");
            return BTservice.this;
        }
    }
}
