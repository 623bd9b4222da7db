/*
 * Runs the VPN as a foreground service with one worker thread that takes start intents one at a
 * time. onStartCommand stores the newest intent as pending and starts the worker if none runs. The
 * worker builds a tunnel for each intent, hands its descriptor and extras to TunnelEngine, then
 * waits until IsRunning clears or another intent arrives. It stops the engine and closes the
 * tunnel before taking the next intent. When none is left, listeners hear of the disconnect on the
 * main thread and the service stops with the last start id recorded.
 */
package com.vm.shadowsocks.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.vm.shadowsocks.tunnel.TunnelEngine;

import org.soutaproxy.utils.Utils;

import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mode 3: the shadowsocks VPN. Started with a line's extras (cityName, serverAddress, port, encryptMethod,
 * password), it builds the tunnel and hands it with the server to the packet engine. It runs while IsRunning
 * stays true; a new start while it runs switches to the new server.
 */
public class LocalVpnService extends VpnService {

    /**
     * Cleared by onRevoke, onDestroy, or a failed start with nothing pending; the worker's wait
     * loop polls it every 100 ms.
     */
    public static volatile boolean IsRunning = false;

    public interface onStatusChangedListener {
        void onStatusChanged(String status, Boolean running);

        void onLogReceived(String logString);
    }

    private static final CopyOnWriteArrayList<onStatusChangedListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Intent pending;
    private Thread worker;
    private int lastStartId, stopId;

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        listeners.remove(listener);
    }

    private static void onStatusChanged(String status, boolean running) {
        mainHandler.post(() -> {
            for (onStatusChangedListener listener : listeners) {
                listener.onStatusChanged(status, running);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground comes first on each start, before any setup that can throw;
        // concatenating with "" turns a missing cityName into the text "null" rather than passing
        // null.
        startForeground(1, Utils.notification(this, "" + intent.getStringExtra("cityName")));
        synchronized (this) {
            // A newer intent overwrites one the worker has not yet taken, so only the latest
            // configuration is built.
            pending = intent;
            lastStartId = startId;
            IsRunning = true;
            if (worker == null) {
                worker = new Thread(this::run, "LocalVpnService");
                worker.start();
            }
        }
        return START_NOT_STICKY;
    }

    private synchronized Intent next() {
        // Holds the same lock as onStartCommand, so clearing worker and recording stopId happen
        // together; any start after this point spawns a fresh worker.
        Intent config = IsRunning ? pending : null;
        pending = null;
        if (config == null) {
            worker = null;
            // stopSelf with this id does nothing if a later start has arrived since, so that newer
            // start keeps the service alive.
            stopId = lastStartId;
        }
        return config;
    }

    private synchronized boolean hasPending() {
        return pending != null;
    }

    private void run() {
        Intent config;
        while ((config = next()) != null) {
            ParcelFileDescriptor tunnel = null;
            try {
                tunnel = establish(config);
                TunnelEngine.start(tunnel.getFileDescriptor(), config.getExtras());
                onStatusChanged(config.getStringExtra("cityName") + " 已连接", true);
                // Polls instead of blocking; a newly pending intent ends the wait so the finally
                // block tears this tunnel down before the next is built.
                while (IsRunning && !hasPending()) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                synchronized (this) {
                    // With another intent queued the service keeps running and tries it next;
                    // otherwise the loop ends after this pass.
                    if (pending == null) {
                        IsRunning = false;
                    }
                }
                String log = "VPN error: " + e;
                mainHandler.post(() -> {
                    for (onStatusChangedListener listener : listeners) {
                        listener.onLogReceived(log);
                    }
                });
            } finally {
                // Runs after success, a switch or a failure alike, stopping the engine before the
                // tunnel descriptor is closed.
                TunnelEngine.stop();
                try {
                    if (tunnel != null) {
                        tunnel.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        onStatusChanged("已断开", false);
        stopSelf(stopId);
    }

    private ParcelFileDescriptor establish(Intent config) throws Exception {
        Builder builder = new Builder();
        builder.setSession("" + config.getStringExtra("cityName"));
        builder.setMtu(1500);
        builder.addAddress(InetAddress.getByName("10.8.0.2"), 32);
        // Prefix length 0 routes all IPv4 traffic into the tunnel; the loop below keeps the listed
        // apps outside it, or this package alone when no AppProxyManager exists.
        builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
        builder.addDnsServer(InetAddress.getByName("223.5.5.5"));
        for (String app : AppProxyManager.Instance != null
                ? AppProxyManager.Instance.getBypassApps() : Collections.singletonList(getPackageName())) {
            builder.addDisallowedApplication(app);
        }
        return builder.establish();
    }

    @Override
    public void onRevoke() {
        IsRunning = false;
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        IsRunning = false;
        super.onDestroy();
    }
}
