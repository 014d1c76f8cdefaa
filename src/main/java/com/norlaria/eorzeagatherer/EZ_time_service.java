/*
 * Background service that converts the current real time into a sped-up clock once a second and
 * broadcasts its hour, minute and second. onCreate schedules a timer task that first calls
 * EZT_update to refresh the three fields and then sendBroadcast to publish them, so each broadcast
 * carries values computed in the same tick. onDestroy cancels the timer.
 */
package com.norlaria.eorzeagatherer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class EZ_time_service extends Service {
	private static final String TAG = EZ_time_service.class.getSimpleName();
	public static String BROADCAST_ACTION = "com.unitedcoders.android.broadcasttest.SHOWTOAST";
	Timer timer = new Timer();
	private SimpleDateFormat Time_SDF;
	
	private Integer Time_EZT_hour;
	private Integer Time_EZT_minute;
	private Integer Time_EZT_second;
	/**
	 * Multiplier applied to real epoch milliseconds. One real second advances the scaled clock by
	 * about 20.57 seconds, so a scaled 24-hour day lasts 70 real minutes.
	 */
	private double Time_EZT_ratio = 20.571428571428573;

	public EZ_time_service() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "service.onBind()");
		// Because this returns null, clients can only start this service, not bind to it.
		return null;
	}

	
	@Override
	public void onCreate() {
		Log.d(TAG, "service.onCreate()");
		TimerTask tt = new timer_task();
		// The first run happens at once, then every 1000 ms on the Timer's own thread.
		timer.schedule(tt, 0, 1000);
	}

	class timer_task extends TimerTask {
		@Override
		public void run() {
			EZT_update();
			sendBroadcast();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "service.onDestroy()");
		timer.cancel();
	}

	public void sendBroadcast(){
		Intent broadcast = new Intent();
		broadcast.putExtra("msg_EZT_hour", Time_EZT_hour);
		broadcast.putExtra("msg_EZT_minute", Time_EZT_minute);
		broadcast.putExtra("msg_EZT_second", Time_EZT_second);		
		broadcast.setAction(BROADCAST_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
	
	public void EZT_update() {
		String str_TimeZone = "UTC";
		Long Epoch = System.currentTimeMillis();
	
		Long Epoch_EZ = (long)(Epoch * Time_EZT_ratio);
		
		Time_SDF = new SimpleDateFormat("ss");
		Time_SDF.setTimeZone(TimeZone.getTimeZone(str_TimeZone));
		Time_EZT_second = Integer.valueOf(Time_SDF.format(new Date(Epoch_EZ)));
		
		Time_SDF = new SimpleDateFormat("mm");
		Time_SDF.setTimeZone(TimeZone.getTimeZone(str_TimeZone));
		Time_EZT_minute = Integer.valueOf(Time_SDF.format(new Date(Epoch_EZ)));
		
		Time_SDF = new SimpleDateFormat("kk");
		Time_SDF.setTimeZone(TimeZone.getTimeZone(str_TimeZone));
		Time_EZT_hour = Integer.valueOf(Time_SDF.format(new Date(Epoch_EZ)));
		// The "kk" pattern yields hours 1–24, so midnight reads 24; it is mapped to 0 to give a
		// 0–23 range.
		if (Time_EZT_hour==24){
			Time_EZT_hour=0;
		}
	}
}
