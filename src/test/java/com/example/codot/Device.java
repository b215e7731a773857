package com.example.codot;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.example.codot.PlayerFunctions.Monitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The example's and tests' side of the stand-in rooted device in stubs/, and of its host. */
public final class Device {
    private static final Path DIR = Paths.get(System.getenv("DEVICE_DIR"));
    private static final Path PROCESSES = DIR.resolve("processes");
    private static final Path REBOOTED = DIR.resolve("rebooted");

    /** Starts the device afresh, with these processes running. */
    public static void start(String... processes) throws Exception {
        Files.createDirectories(DIR);
        Files.deleteIfExists(REBOOTED);
        Files.write(PROCESSES, Arrays.asList(processes));
    }

    public static List<String> processes() throws Exception {
        return Files.readAllLines(PROCESSES);
    }

    public static boolean rebooted() {
        return Files.exists(REBOOTED);
    }

    /** Has the host report Monitor among the running services. */
    public static void runMonitor(Context context) {
        ActivityManager.RunningServiceInfo monitor = new ActivityManager.RunningServiceInfo();
        monitor.service = new ComponentName(context, Monitor.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(monitor));
    }

    /** Has the host run a process of that name, with that pid and PSS. */
    public static ActivityManager.RunningAppProcessInfo process(String name, int pid, int pssKb) {
        ShadowProcessMemoryActivityManager.setTotalPss(pid, pssKb);
        return new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name});
    }

    /** Polls for up to five seconds for the effect of a command that the code does not wait for. */
    public static boolean waitFor(Callable<Boolean> effect) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (effect.call()) {
                return true;
            }
        }
        return effect.call();
    }
}
