package com.vm.shadowsocks.tunnel;

import android.net.LinkAddress;
import android.net.RouteInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tunnel device, which Robolectric doesn't have: VpnService.Builder.establish() gives the
 * descriptor of a temporary file, and the VPN's settings stay in lastConfig for a look. The system's check
 * of an app left out of the tunnel isn't there either: the app is just noted.
 * Registered in robolectric.properties, for the tests and the start.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    public static volatile VpnConfig lastConfig;

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        VpnConfig config = ReflectionHelpers.getField(realBuilder, "mConfig");
        if (config.disallowedApplications == null) {
            config.disallowedApplications = new ArrayList<>();
        }
        config.disallowedApplications.add(packageName);
        return realBuilder;
    }

    /**
     * Never gives null here, unlike Android, whose establish() returns null when the app hasn't
     * been prepared for VPN.
     */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        VpnConfig config = ReflectionHelpers.getField(realBuilder, "mConfig");
        config.addresses = new ArrayList<>(ReflectionHelpers.<List<LinkAddress>>getField(realBuilder, "mAddresses"));
        config.routes = new ArrayList<>(ReflectionHelpers.<List<RouteInfo>>getField(realBuilder, "mRoutes"));
        lastConfig = config;
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
