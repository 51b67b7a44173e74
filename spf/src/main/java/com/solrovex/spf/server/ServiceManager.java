/*
 * Runs on its own thread and stops, starts or restarts the HTTP and broadcast services according
 * to `mode`: 1 stops, 0 starts, 2 stops and then starts. Any other value does nothing. Starting
 * also schedules the broadcast service to restart periodically on a timer that is static and
 * shared by all instances.
 */
package com.solrovex.spf.server;

import com.solrovex.spf.SpfLogger;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceManager implements Runnable {

	private ServiceStatusListener statusListener;
	private int mode = 0;
	
	private static Timer rebroadcastTimer;
	/**
	 * The interval is 4*60*60*1000 = 14,400,000 ms, or four hours, used both as the first delay
	 * and as the period.
	 */
	private static long REBROADCAST_INTERVAL = 4*60*60*1000;
	
	public ServiceManager(int mode, ServiceStatusListener listener) {
		statusListener = listener;
		this.mode = mode;
	}
	
	public void run() {
		try {
			if (mode == 1 || mode == 2) {
				HTTPService.stopService(statusListener);
				BroadcastService.stopService(statusListener);
				if (rebroadcastTimer != null) {
					rebroadcastTimer.cancel();
				}
			}
			if (mode == 0 || mode == 2) {
				HTTPService.startService(statusListener);
				BroadcastService.startService(statusListener);
				
				rebroadcastTimer = new Timer();
				rebroadcastTimer.schedule(new TimerTask() {
					public void run() {
						try {
							BroadcastService.startService(statusListener);
						} catch (Exception ex) {
							SpfLogger.error("Error rebroadcasting service information", ex);
						}
					}
				}, REBROADCAST_INTERVAL,REBROADCAST_INTERVAL);
			}
		} catch (Exception ex) {
			SpfLogger.error("Error Starting Services", ex);
		}
	}

}
