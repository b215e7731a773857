package com.example.codot;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import androidx.core.util.Pair;

import com.example.codot.Utils.MemoryUtils;
import com.example.codot.Utils.NetworkUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The library's start: plays the app, which calls each job of ../shared/JOBS.md, and the host
 * (Android, here Robolectric), which supplies the device's figures. Prints one line a job.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String PACKAGE = "com.example.codot";

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The host's part: the device's memory and its external storage (4096-byte blocks).
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1_500_000_000L;
        memory.totalMem = 4_000_000_000L;
        shadowOf(activityManager).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 400_000, 250_000);
        // The host's processes, with their PSS in KB.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                Device.process(PACKAGE, 101, 150_000),
                Device.process(PACKAGE + ":web", 102, 80_000),
                Device.process("com.android.webview:sandboxed_process0", 103, 60_000),
                Device.process("com.other.app", 104, 500_000)));

        // The rooted device (stubs/): its processes; the host runs Monitor and gives this app the JVM's pid.
        Device.start(PACKAGE, PACKAGE + ":web", "com.android.systemui", "com.other.app");
        Device.runMonitor(context);
        ShadowProcess.setPid((int) ProcessHandle.current().pid());

        print(1, "getMacAddress(null)", NetworkUtils.getMacAddress(null));
        ActivityManager.MemoryInfo info = MemoryUtils.getMemoryInfo(context);
        print(2, "getMemoryInfo", "available " + info.availMem + " of " + info.totalMem + " bytes");
        Pair<Long, Long> storage = MemoryUtils.getStorageUsage();
        print(3, "getStorageUsage", "available " + storage.first + " of " + storage.second + " bytes");
        print(4, "getCpuUsageOfCore(0)", MemoryUtils.getCpuUsageOfCore(0) + " %");
        print(5, "getMemoryUsage(" + PACKAGE + ")", MemoryUtils.getMemoryUsage(context, PACKAGE) + " MB");
        print(6, "isMemoryLow", MemoryUtils.isMemoryLow());
        MemoryUtils.killApp(context, PACKAGE);
        Device.waitFor(() -> !Device.processes().contains(PACKAGE));
        print(7, "killApp(" + PACKAGE + ")", "processes left " + Device.processes());
        print(8, "isCpuOverloaded", MemoryUtils.isCpuOverloaded(context, PACKAGE));
        print(9, "isSystemUIRunning", MemoryUtils.isSystemUIRunning());
        print(10, "isDeviceResponsive", MemoryUtils.isDeviceResponsive());
        MemoryUtils.forceRebootIfFrozen();
        print(11, "forceRebootIfFrozen", "rebooted " + Device.waitFor(Device::rebooted));
        MemoryUtils.restartSystemUI();
        Device.waitFor(() -> !Device.processes().contains("com.android.systemui"));
        print(12, "restartSystemUI", "processes left " + Device.processes());
    }

    private static void print(int job, String call, Object result) {
        System.out.println("job " + job + ": " + call + " = " + result);
    }
}
