/*
 * Checks NetworkUtils.getMacAddress against the interfaces that the kernel of the machine running
 * the tests lists under /sys/class/net, with no Robolectric runner.
 */
package com.example.codot.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NetworkUtilsTest {

    @Test
    public void macAddressIsTheInterfaceHardwareAddressInCapitals() throws Exception {
        String mac = NetworkUtils.getMacAddress(null);
        assertNotNull(mac);
        // The kernel lists each interface's address, in lower case, under /sys/class/net.
        String name = null;
        // Looks for the interface whose address file matches the returned MAC, ignoring case; a
        // later match overwrites an earlier one.
        for (File dir : new File("/sys/class/net").listFiles()) {
            File address = new File(dir, "address");
            if (address.canRead() && Files.readString(address.toPath()).trim().equalsIgnoreCase(mac)) {
                name = dir.getName();
            }
        }
        assertNotNull("no interface has " + mac, name);
        assertEquals(mac.toUpperCase(), mac);
        // Looking up that interface by its upper-cased name must return the same address.
        assertEquals(mac, NetworkUtils.getMacAddress(name.toUpperCase()));
    }

    @Test
    public void interfaceWithoutHardwareAddressOrUnknownNameGivesNull() {
        // Both the loopback interface and an unknown name are expected to give null.
        assertNull(NetworkUtils.getMacAddress("lo"));
        assertNull(NetworkUtils.getMacAddress("no-such-interface0"));
    }
}
