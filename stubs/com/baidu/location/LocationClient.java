// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which no
// registry serves; it stands for the device's positioning. There is no position until something
// calls the static setPosition(...) (a test, or a run that wants one). A started client then hands
// its listeners that position on the main thread: at once, every scan span (a span below 1000 ms
// means once), and again whenever a new position is set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final List<LocationClient> STARTED = new ArrayList<>();
    private static BDLocation sPosition;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean delivered;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.getScanSpan() >= 1000) {
                main.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    /**
     * Sets the device position every started client hands out; null means no position.
     */
    public static void setPosition(BDLocation position) {
        synchronized (STARTED) {
            sPosition = position == null ? null : new BDLocation(position);
            if (sPosition != null) {
                for (final LocationClient client : STARTED) {
                    client.main.post(new Runnable() {
                        @Override
                        public void run() {
                            client.deliver();
                        }
                    });
                }
            }
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        delivered = false;
        synchronized (STARTED) {
            STARTED.add(this);
        }
        main.post(tick);
    }

    public void stop() {
        started = false;
        synchronized (STARTED) {
            STARTED.remove(this);
        }
        main.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    private void deliver() {
        BDLocation position;
        synchronized (STARTED) {
            position = sPosition;
        }
        if (!started || position == null || (delivered && option.getScanSpan() < 1000)) {
            return;
        }
        delivered = true;
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            BDLocation fix = new BDLocation(position);
            fix.setCoorType(option.getCoorType());
            fix.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            listener.onReceiveLocation(fix);
        }
    }
}
