/*
 * Robolectric tests check each MemoryUtils job against figures the tests set on the host, through
 * the ActivityManager and StatFs shadows, and against the device's process list that Device keeps
 * in a file. All tests share the application context. Device.start rewrites the process list and
 * clears the reboot marker, so a test that calls it begins from a known device state. Commands
 * that MemoryUtils does not wait for are checked by polling with Device.waitFor, which gives them
 * up to five seconds.
 */
package com.example.codot.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import androidx.core.util.Pair;

import com.example.codot.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemoryUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void memoryInfoIsWhatTheActivityManagerReports() {
        ActivityManager.MemoryInfo set = new ActivityManager.MemoryInfo();
        set.availMem = 300_000_000L;
        set.totalMem = 2_000_000_000L;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(set);

        ActivityManager.MemoryInfo info = MemoryUtils.getMemoryInfo(context);
        assertEquals(300_000_000L, info.availMem);
        assertEquals(2_000_000_000L, info.totalMem);
    }

    @Test
    public void storageUsageIsBlockSizeTimesAvailableAndAllBlocks() {
        // Registers 1000 blocks in all, 300 free and 200 available, so free and available differ
        // and the assertions can tell which one is read.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 200);

        Pair<Long, Long> usage = MemoryUtils.getStorageUsage();
        // The first value is available blocks, not free blocks, times the block size: 200 *
        // BLOCK_SIZE.
        assertEquals(Long.valueOf(200L * ShadowStatFs.BLOCK_SIZE), usage.first);
        assertEquals(Long.valueOf(1000L * ShadowStatFs.BLOCK_SIZE), usage.second);
    }

    @Test
    public void cpuUsageOfAListedCoreIsAPercentageAndOfAnUnlistedCoreMinusOne() {
        double usage = MemoryUtils.getCpuUsageOfCore(0);
        assertTrue("usage " + usage, usage >= 0 && usage <= 100);
        // A core index far past any real core yields exactly -1; the delta of 0 allows no
        // rounding.
        assertEquals(-1, MemoryUtils.getCpuUsageOfCore(100_000), 0);
    }

    @Test
    public void memoryUsageSumsThePackagesAndWebViewProcessesInMegabytes() {
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                Device.process("com.example.player", 11, 2048),
                Device.process("com.example.player:remote", 12, 1024),
                Device.process("com.android.webview:sandboxed_process0", 13, 3072),
                Device.process("com.other.app", 14, 10240)));

        // 2048 + 1024 + 3072 KB = 6144 KB = 6 MB, from the package, its ":remote" process and the
        // WebView sandbox; com.other.app's 10240 KB is left out.
        assertEquals(6, MemoryUtils.getMemoryUsage(context, "com.example.player"));
    }

    @Test
    public void memoryIsLowOnlyOnceTheHeapIsOverEightyPercentUsed() {
        Runtime runtime = Runtime.getRuntime();
        System.gc(); // earlier tests' garbage would count as used
        assertFalse(MemoryUtils.isMemoryLow());

        List<byte[]> held = new ArrayList<>();
        // Adds 16 MiB arrays until the used heap, as an integer percentage of the maximum, passes
        // 85, safely above the 80 percent limit; held keeps every array reachable so the collector
        // cannot free them.
        while ((runtime.totalMemory() - runtime.freeMemory()) * 100 / runtime.maxMemory() <= 85) {
            held.add(new byte[16 << 20]);
        }
        assertTrue(MemoryUtils.isMemoryLow());
    }

    @Test
    public void killAppForceStopsThePackageOnlyWhileMonitorRuns() throws Exception {
        Device.start("com.example.player", "com.example.player:remote", "com.android.systemui");
        MemoryUtils.killApp(context, "com.example.player");
        // Without Monitor listed as running, killApp leaves all three processes in place.
        assertEquals(3, Device.processes().size());

        Device.runMonitor(context);
        MemoryUtils.killApp(context, "com.example.player");
        // Once Monitor runs, the package and its ":remote" process go while systemui stays.
        assertTrue(Device.waitFor(() -> Device.processes().equals(Arrays.asList("com.android.systemui"))));
    }

    @Test
    public void cpuIsOverloadedOnlyWhileTheAppKeepsEveryCoreBusy() throws Exception {
        // Gives the app this JVM's pid, so the load that the busy threads make below is the app's
        // own.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        assertFalse(MemoryUtils.isCpuOverloaded(context, "com.example.player"));

        List<Thread> busy = new ArrayList<>();
        // One spinning thread per available processor keeps every core busy.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            Thread thread = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                }
            });
            thread.start();
            busy.add(thread);
        }
        try {
            assertTrue(MemoryUtils.isCpuOverloaded(context, "com.example.player"));
        } finally {
            // Interrupting in finally stops the threads even when the assertion fails; otherwise
            // they would spin on through later tests.
            busy.forEach(Thread::interrupt);
        }
    }

    @Test
    public void systemUIRunsWhileListedAndRestartTakesItOut() throws Exception {
        Device.start("com.example.player", "com.android.systemui");
        assertTrue(MemoryUtils.isSystemUIRunning());

        MemoryUtils.restartSystemUI();
        assertTrue(Device.waitFor(() -> Device.processes().equals(Arrays.asList("com.example.player"))));
        assertFalse(MemoryUtils.isSystemUIRunning());
    }

    @Test
    public void deviceIsResponsiveWhileTopAnswers() {
        assertTrue(MemoryUtils.isDeviceResponsive());
    }

    @Test
    public void forceRebootRebootsTheDevice() throws Exception {
        // An empty start clears any earlier reboot marker, so rebooted() can only turn true
        // through this call.
        Device.start();
        MemoryUtils.forceRebootIfFrozen();
        assertTrue(Device.waitFor(Device::rebooted));
    }
}
