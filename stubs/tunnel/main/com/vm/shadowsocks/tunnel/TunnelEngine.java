package com.vm.shadowsocks.tunnel;

import android.os.Bundle;

import java.io.FileDescriptor;

/**
 * Stand-in for the packet engine (shadowsocks and socks5 forwarding), which no served package does:
 * it holds the tunnel's descriptor and the server settings it is given until it is stopped, and moves no packets.
 */
public final class TunnelEngine {

    private static FileDescriptor tunnel;
    private static Bundle settings;

    private TunnelEngine() {
    }

    /**
     * @param tun the VPN's tunnel, or null for a proxy without one
     */
    public static synchronized void start(FileDescriptor tun, Bundle serverSettings) {
        tunnel = tun;
        settings = serverSettings;
    }

    public static synchronized void stop() {
        tunnel = null;
        settings = null;
    }

    /** The settings of the server it forwards to, or null when stopped. */
    public static synchronized Bundle settings() {
        return settings;
    }

    public static synchronized FileDescriptor tunnel() {
        return tunnel;
    }
}
