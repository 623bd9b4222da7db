/*
 * A bound foreground service that keeps its live instance in a static field so that the static
 * resetNetwork can reach it. Callers bind, get the service through STBinder, and call changeIP.
 * That starts TunnelEngine with the bundle, makes the service the websocket callback and restarts
 * the heartbeat loop on the main thread. The heartbeat and onOpen both send deviceKey + "IpIs" +
 * ipId. Server codes in onMessage and socket failures become DataSynEvents. onDestroy resets the
 * network, detaches from the socket and clears the static.
 */
package org.soutaproxy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.vm.shadowsocks.api.OkHttpWebsocket;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.DataSynEvent;
import com.vm.shadowsocks.bean.WebSocketBean;
import com.vm.shadowsocks.tunnel.TunnelEngine;
import com.vm.shadowsocks.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.soutaproxy.utils.Utils;

/**
 * Mode 4: the socks5 proxy. changeIP applies a line through the proxy engine and runs the heartbeat,
 * reporting through EventBus: 10 applied, 6 offline (11 with auto re-IP), 12 expired, 15 heartbeat error,
 * 7 or 8 (with or without auto re-IP) when the heartbeat can't reach the server, 1 when stopped.
 */
public class STProxyService extends Service implements OkHttpWebsocket.WebsocketCallback {

    /**
     * 29 seconds between heartbeat runs.
     */
    private static final long HEARTBEAT_INTERVAL = 29 * 1000;
    /**
     * Set in onCreate and cleared in onDestroy; volatile, so static callers on other threads see
     * the latest value.
     */
    private static volatile STProxyService running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final STBinder binder = new STBinder();
    private String deviceKey;
    private int ipId;
    private boolean isAutoReIp;
    /**
     * True once the socket has opened after a heartbeat found it closed; onFailure uses it to
     * choose 15 rather than 7 or 8.
     */
    private boolean opened;

    public class STBinder extends Binder {
        public STProxyService getService() {
            return STProxyService.this;
        }
    }

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled first, so the loop continues whatever the send or connect
            // does; only removeCallbacks ends it.
            handler.postDelayed(this, HEARTBEAT_INTERVAL);
            if (OkHttpWebsocket.getStatus() == OkHttpWebsocket.Status.Open) {
                OkHttpWebsocket.send(deviceKey + "IpIs" + ipId);
            } else {
                // When the socket is not open, the heartbeat reconnects, and onOpen then sends the
                // message.
                opened = false;
                OkHttpWebsocket.connect(Constant.getWsUrl());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        // Notification id 2, showing the text "socks5".
        startForeground(2, Utils.notification(this, "socks5"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not recreated by the system if killed; the service is driven through binding and
        // changeIP.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void changeIP(Bundle bundle) {
        // Missing keys give a null deviceKey, an ipId of 0 and no auto re-IP.
        deviceKey = bundle.getString("deviceKey");
        ipId = bundle.getInt("ipId");
        isAutoReIp = bundle.getBoolean("isAutoReIp");
        TunnelEngine.start(null, bundle);
        // A bundle whose host equals Constant.FAKE_HOST still starts the engine but posts no event
        // 10.
        if (!Constant.FAKE_HOST.equals(bundle.getString("host"))) {
            EventBus.getDefault().post(new DataSynEvent(10));
        }
        OkHttpWebsocket.setWebsocketCallback(this);
        // Removing before posting keeps a second changeIP from running two heartbeat loops; the
        // first beat runs at once.
        handler.removeCallbacks(heartbeat);
        handler.post(heartbeat);
    }

    public void setIsAutoReIp(boolean isAutoReIp) {
        this.isAutoReIp = isAutoReIp;
    }

    public void stopHeartBeatMessage() {
        handler.removeCallbacks(heartbeat);
        // The heartbeat stops first, so it can't reconnect the socket that is being closed.
        OkHttpWebsocket.close("stop");
    }

    /** Takes the proxy off and stops the heartbeat. */
    public static void resetNetwork(Context context) {
        // TunnelEngine stops even when no service instance exists; the heartbeat is stopped only
        // when one does.
        TunnelEngine.stop();
        if (running != null) {
            running.stopHeartBeatMessage();
        }
    }

    public static boolean isServiceStarted() {
        return running != null;
    }

    @Override
    public void onOpen() {
        opened = true;
        OkHttpWebsocket.send(deviceKey + "IpIs" + ipId);
    }

    @Override
    public void onMessage(String text) {
        WebSocketBean bean = GsonUtil.getBean(text, WebSocketBean.class);
        if (bean == null || bean.getCode() == null) {
            return;
        }
        if (bean.getCode().equals("400")) {
            // On code 400 the heartbeat stops but the socket stays open; the event is 11 with auto
            // re-IP, otherwise 6.
            handler.removeCallbacks(heartbeat);
            EventBus.getDefault().post(new DataSynEvent(isAutoReIp ? 11 : 6));
        } else if (bean.getCode().equals("408")) {
            // Code 408 stops the engine, the heartbeat and the socket before posting 12.
            resetNetwork(this);
            EventBus.getDefault().post(new DataSynEvent(12));
        }
    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onFailure(int code, String errMsg) {
        // For example, opened gives 15, not opened with auto re-IP gives 7, and otherwise 8. The
        // heartbeat is not stopped, so its next run tries to connect again unless the socket
        // reports Open.
        EventBus.getDefault().post(new DataSynEvent(opened ? 15 : isAutoReIp ? 7 : 8));
    }

    @Override
    public void onClosed(int code) {
    }

    @Override
    public void onDestroy() {
        resetNetwork(this);
        OkHttpWebsocket.removeWebsocketCallback();
        // The static is cleared before event 1 is posted, so a subscriber that checks
        // isServiceStarted on that event gets false.
        running = null;
        EventBus.getDefault().post(new DataSynEvent(1));
        super.onDestroy();
    }
}
