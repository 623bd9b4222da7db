/*
 * Starts LocalVpnService and STProxyService directly, without the home screen, and checks what
 * reaches TunnelEngine and ShadowVpnServiceBuilder. Tags records the tag of each DataSynEvent
 * posted on the default EventBus, so the socks5 tests can assert which outcomes a service reported
 * and in what order. Each STProxyService controller is kept so it can be destroyed before the next
 * start and in @After, and the static IsRunning flag is reset there as well.
 */
package com.vm.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.vm.shadowsocks.bean.DataSynEvent;
import com.vm.shadowsocks.core.LocalVpnService;
import com.vm.shadowsocks.tunnel.ShadowVpnServiceBuilder;
import com.vm.shadowsocks.tunnel.TunnelEngine;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.soutaproxy.STProxyService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection services, started with the extras the home screen gives them.
 */
public class ConnectionServicesTest extends AppTest {

    public static class Tags {
        final List<Integer> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DataSynEvent event) {
            seen.add(event.getTag());
        }
    }

    private final Tags tags = new Tags();
    /**
     * The running flag of each status change, in the order reported.
     */
    private final List<Boolean> vpnStates = new CopyOnWriteArrayList<>();

    /**
     * Filled by socks5 and emptied by stopProxies, so only one STProxyService is alive at a time.
     */
    private final List<ServiceController<STProxyService>> proxies = new CopyOnWriteArrayList<>();

    @After
    public void stopServices() {
        EventBus.getDefault().unregister(tags);
        LocalVpnService.IsRunning = false;
        stopProxies();
    }

    private void stopProxies() {
        for (ServiceController<STProxyService> proxy : proxies) {
            proxy.destroy();
        }
        proxies.clear();
    }

    /**
     * Builds the LocalVpnService start intent with city name, server address, port 8388, cipher
     * aes-256-cfb and password as extras.
     */
    private static Intent line(String city, String host) {
        return new Intent(RuntimeEnvironment.getApplication(), LocalVpnService.class).putExtra("cityName", city)
                .putExtra("serverAddress", host).putExtra("port", 8388).putExtra("encryptMethod", "aes-256-cfb")
                .putExtra("password", "secret");
    }

    @Test
    public void theVpnRunsSwitchesAndStops() {
        LocalVpnService.addOnStatusChangedListener(new LocalVpnService.onStatusChangedListener() {
            @Override
            public void onStatusChanged(String status, Boolean running) {
                vpnStates.add(running);
            }

            @Override
            public void onLogReceived(String logString) {
            }
        });
        // startCommand delivers the intent as start id 1; the test then waits for the listener to
        // report running as true.
        Robolectric.buildService(LocalVpnService.class, line("广州-1", "127.0.1.1")).create().startCommand(0, 1);
        waitFor(() -> vpnStates.contains(true));
        assertEquals("广州-1", ShadowVpnServiceBuilder.lastConfig.session);
        assertEquals("0.0.0.0/0", ShadowVpnServiceBuilder.lastConfig.routes.get(0).getDestination().toString());
        assertEquals("aes-256-cfb", TunnelEngine.settings().getString("encryptMethod"));

        // A second service instance with another host has to switch the running tunnel, so the
        // wait is for the settings to carry the new address, and the session then follows the new
        // city.
        Robolectric.buildService(LocalVpnService.class, line("杭州-1", "127.0.3.1")).create().startCommand(0, 2);
        waitFor(() -> TunnelEngine.settings() != null && "127.0.3.1".equals(TunnelEngine.settings().getString("serverAddress")));
        assertEquals("杭州-1", ShadowVpnServiceBuilder.lastConfig.session);

        // Clearing the static flag is how the test stops the VPN; it then expects a running false
        // status and no tunnel left.
        LocalVpnService.IsRunning = false;
        waitFor(() -> vpnStates.contains(false));
        assertNull(TunnelEngine.tunnel());
    }

    /**
     * Destroys the earlier services and clears the recorded tags before starting a fresh service,
     * so the events seen belong to this line alone. EventBus throws when a subscriber is
     * registered twice, so each test unregisters tags before calling this again.
     */
    private STProxyService socks5(boolean autoReIp, int ipId) {
        stopProxies();
        tags.seen.clear();
        EventBus.getDefault().register(tags);
        ServiceController<STProxyService> controller = Robolectric.buildService(STProxyService.class).create();
        proxies.add(controller);
        STProxyService service = controller.get();
        Bundle line = new Bundle();
        line.putString("deviceKey", "stuser01:device");
        line.putInt("ipId", ipId);
        line.putString("host", "127.0.1.1");
        line.putInt("port", 1080);
        line.putString("user", "st1");
        line.putString("password", "secret");
        line.putBoolean("isAutoReIp", autoReIp);
        ((STProxyService.STBinder) service.onBind(null)).getService().changeIP(line);
        return service;
    }

    @Test
    public void theSocks5LineIsAppliedAndALineNotHeldIsOffline() {
        socks5(false, 3);
        waitFor(() -> tags.seen.contains(6));
        assertEquals(10, (int) tags.seen.get(0));
        assertEquals("127.0.1.1", TunnelEngine.settings().getString("host"));
        assertTrue(STProxyService.isServiceStarted());

        // resetNetwork clears the tunnel settings, leaving them null.
        STProxyService.resetNetwork(RuntimeEnvironment.getApplication());
        assertNull(TunnelEngine.settings());
    }

    @Test
    public void theHeartbeatRepliesMapToTheirTags() throws Exception {
        // With auto change on, the same line reports tag 11, and tag 6 has not been seen by then.
        socks5(true, 3);
        waitFor(() -> tags.seen.contains(11));
        assertFalse(tags.seen.contains(6));
        EventBus.getDefault().unregister(tags);

        // Once the account has expired on the backend, a new service on the same line reports tag
        // 12.
        backend.expire("stuser01");
        socks5(false, 3);
        waitFor(() -> tags.seen.contains(12));
        EventBus.getDefault().unregister(tags);

        // With the backend stopped and the websocket cancelled, no earlier connection is left, and
        // the next service reports tag 8.
        backend.stop();
        com.vm.shadowsocks.api.OkHttpWebsocket.cancel();
        socks5(false, 3);
        waitFor(() -> tags.seen.contains(8));
    }
}
