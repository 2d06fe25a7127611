/*
 * Shows a floating phone window while a call is in progress and removes it when the call ends.
 * Each start passes the call state in the intent, plus an info string when ringing. The first
 * start also launches a timer that every 500 ms makes sure the window is showing, and once the
 * stored state is idle, hides it and stops the service. The timer thread only reads phoneState and
 * posts UI work to the main-thread handler. onDestroy cancels the timer and hides any window left
 * open.
 */
package com.quaralia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

import com.quaralia.app.widget.PhoneFloatWindow;

public class PhoneService extends Service {
    private Timer timer;
    /**
     * Created along with the service, so it posts to the main thread, where the window is shown
     * and hidden.
     */
    private Handler handler = new Handler();
    /**
     * Written by onStartCommand on the main thread and read by the poll task on the timer thread;
     * starts at 0.
     */
    private int phoneState=0;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //非法关闭时，系统重启后传为空
        if(intent!=null){
            phoneState=intent.getIntExtra("phoneState",0);
        }
        String info="";
        // info is read only when the state passed in is ringing. Any other state shows the window
        // with an empty string.
        if(phoneState==TelephonyManager.CALL_STATE_RINGING&& intent!=null){
            info=intent.getStringExtra("info");
        }
        // Only the first start creates the timer, so the info that task captured stays in use;
        // later starts only change phoneState, which the running task rereads on each tick.
        if (timer == null){
            timer = new Timer();
            timer.scheduleAtFixedRate(new PhoneStatePollTask(info),0,500);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer=null;
        if(PhoneFloatWindow.isShowing()){
            PhoneFloatWindow.hide(getApplicationContext());
        }
    }

    class PhoneStatePollTask extends TimerTask{
        private String info="";

        PhoneStatePollTask(String info){
            this.info=info;
        }
        @Override
        public void run() {
            if (!PhoneFloatWindow.isShowing()){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PhoneFloatWindow.show(getApplicationContext(),info);
                    }
                });
            }
            // Checked on every tick, so hide and stop are posted again every 500 ms until
            // onDestroy cancels the timer; a show posted in the same tick runs before them.
            if (phoneState == TelephonyManager.CALL_STATE_IDLE){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PhoneFloatWindow.hide(getApplicationContext());
                        getApplicationContext().stopService(new Intent(getApplicationContext(),PhoneService.class));
                    }
                });
            }
        }
    }
}
