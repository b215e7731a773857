package com.example.codot.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.util.Pair;

import com.example.codot.PlayerFunctions.Monitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class MemoryUtils {
    private static final int CPU_THRESHOLD_PERCENT = 80; // Adjust based on your needs

    /**
     * Each caller runs this first, so every check starts a new su process.
     */
    private static boolean hasRootAccess() {
         java.lang.Process su = null;
         BufferedReader reader = null;
        try {
            // Try checking if we can execute a command as root
            String[] command = {"su", "0", "echo", "rooted"};
            su = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(su.getInputStream()));

            String line = reader.readLine();
            su.waitFor();

            // True only when the first output line is exactly the echoed word; a denied or missing
            // su yields another line, no line or an exception.
            return "rooted".equals(line);
        } catch (Exception e) {
            return false;
        }
        finally
        {
            try {
                if(su != null)
                {
                    su.destroy();
                }
                if (reader != null) {
                    reader.close();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }
    }

    // Get Memory Information
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Without the service the returned info keeps its default field values.
        if (activityManager != null) {
            activityManager.getMemoryInfo(info);
            System.out.println("AVAILABLE BYTES: " + info.availMem + " Total Memory: " + info.totalMem);
        }
        return info;
    }

    // Get Storage Usage
    public static Pair<Long, Long> getStorageUsage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        System.out.println("STAT: " + stat);
        // Both values are block size times block count, e.g. 4096 bytes times 1,000,000 blocks is
        // 4,096,000,000 bytes.
        long availableBytes = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        long totalBytes = stat.getBlockSizeLong() * stat.getBlockCountLong();
        System.out.println("AVAILABLE BYTES: " + availableBytes + " Total Bytes: " + totalBytes);
        return new Pair<>(availableBytes, totalBytes);
    }

    /**
     * Gets the CPU usage percentage of a specified core.
     * @param coreNumber The index of the CPU core (e.g., 0 for the first core).
     * @return The CPU usage percentage for the specified core, or -1 on error.
     */
    public static double getCpuUsageOfCore(int coreNumber) {
        try {
            // Get initial CPU time snapshot
            long[] snapshot1 = readCpuCoreStat(coreNumber);

            if (snapshot1 == null) {
                System.out.println("Error: Failed to read CPU stats for core " + coreNumber + " initially.");
                return -1;
            }

            // Wait 500 milliseconds between the two snapshots
            Thread.sleep(500);

            // Get second CPU time snapshot
            long[] snapshot2 = readCpuCoreStat(coreNumber);

            if (snapshot2 == null) {
                System.out.println("Error: Failed to read CPU stats for core " + coreNumber + " after sleep.");
                return -1;
            }

            // Calculate usage for the specific core
            long coreTotalTime = snapshot2[0] - snapshot1[0];
            long coreIdleTime = snapshot2[1] - snapshot1[1];

            // A zero interval would divide by zero, so it is reported as the error value instead.
            if (coreTotalTime == 0) {
                System.out.println("Warning: No CPU change detected for core " + coreNumber + ".");
                return -1;
            }

            double coreUsage = (coreTotalTime - coreIdleTime) * 100.0 / coreTotalTime;

            Log.d("CPU","Usage "+ coreUsage);
            return coreUsage;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Helper method to read CPU statistics for a specific core.
     * @param coreNumber The index of the CPU core.
     * @return A long array [totalTime, idleTime] or null on failure.
     */
    private static long[] readCpuCoreStat(int coreNumber) {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String line;
            String coreIdStr = "cpu" + coreNumber; // e.g., "cpu0", "cpu1"

            while ((line = reader.readLine()) != null) {
                if (line.startsWith(coreIdStr + " ")) { // Add a space to ensure exact match (e.g., "cpu0 " not "cpu00")
                    String[] tokens = line.split("\\s+");
                    // tokens[1]=user, [2]=nice, [3]=system, [4]=idle, [5]=iowait, [6]=irq, [7]=softirq, [8]=steal, etc.

                    // Sum all columns for the total time
                    long totalTime = 0;
                    for (int i = 1; i < tokens.length; i++) {
                        totalTime+=Long.parseLong(tokens[i]);
                    }

                    // The total is every column after the label and idle is column 4, so usage is
                    // (total minus idle) over total. For example, a delta of 200 total and 50 idle
                    // gives 75 percent.
                    return new long[]{ totalTime, Long.parseLong(tokens[4]) };
                }
            }
        } catch (IOException e) {
            System.out.println("Error: Unable to read /proc/stat for core " + coreNumber);
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned when the read fails or no line for this core exists, e.g. an index past the
        // listed cores.
        return null;
    }

    public static long getMemoryUsage(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int pid = -1;
        long totalMemory = 0;

        // Loop through running apps to find the process by package name
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses())
        {
            // Prefix matching also catches sibling processes such as a package name followed by a
            // process suffix. WebView renderer processes are added in because their memory belongs
            // to pages the app shows.
            if (processInfo.processName.startsWith(packageName) || processInfo.processName.startsWith("com.android.webview"))
            {
                pid = processInfo.pid;
                // Get memory info of the process
                Debug.MemoryInfo memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid})[0];

                totalMemory += memoryInfo.getTotalPss();
            }
        }

        // Return memory in MB
        return totalMemory / 1024;
    }

    /**
     * This measures only this process's Java heap against its limit, not device memory. For
     * example, 200 of 256 MB used is about 78 percent, which is not low.
     */
    public static boolean isMemoryLow() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long maxMemory = runtime.maxMemory();

        double usageRatio = (double) usedMemory / maxMemory * 100;
        return usageRatio > 80; // Alert if over 80% usage
    }

public static void killApp(Context context, String packageName) {
    if (!hasRootAccess()) {
       return;
    }
    // The force-stop is issued only while the monitoring service runs. The command is started
    // without waiting for it, and its outcome is not checked.
    if (Monitor.isServiceRunning(context)) {
        try {
            // Using root to force stop the app using its package name
            String[] command = {"su", "0", "am", "force-stop", packageName+""};
            java.lang.Process process = Runtime.getRuntime().exec(command);
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}



    public static boolean isCpuOverloaded(Context context, String packageName) {
        // Skip on non-rooted devices
        if (!hasRootAccess()) {
             return false; // Do not run CPU monitoring on non-rooted devices
        }

        java.lang.Process process = null;
        BufferedReader reader = null;

        try {
            // Get current process PID
            int currentPid = android.os.Process.myPid();
            String[] command = {"su", "0", "top", "-n", "1", "-b", "-p", currentPid + ""};

            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            boolean overloaded = false;

            while ((line = reader.readLine()) != null) {
                // Process rows begin with the PID once trimmed; header lines do not, so they are
                // skipped.
                if (line.trim().startsWith(String.valueOf(currentPid))) {
                    String[] tokens = line.trim().split("\\s+");

                    if (tokens.length >= 9) {
                        // Index 8 is read as the CPU percentage; top can report above 100 on
                        // multicore devices, so it is divided by the core count, e.g. 360 on 4
                        // cores gives 90, which exceeds the threshold of 80.
                        float cpuUsage = Float.parseFloat(tokens[8]);
                        int cores = Runtime.getRuntime().availableProcessors();
                        float normalizedCpu = cpuUsage / cores;
                        Log.d("CPU_USAGE", "CPU usage for PID " + currentPid + ": " + cpuUsage + "% " + normalizedCpu);
                        if(normalizedCpu > CPU_THRESHOLD_PERCENT)
                            overloaded = true;

                        break; // We found the PID
                    }
                    // A matching row with too few columns is logged and the scan continues, so a
                    // later valid row can still be used.
                    Log.w("CPU_PARSER", "Unexpected column count: " + tokens.length);
                }
            }
            return overloaded;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
                if (process != null) process.destroy();
            } catch (Exception ignored) {}
        }

        // Reached on an IOException; a failed check reports not overloaded.
        return false;
    }

    public static boolean isSystemUIRunning() {
        // Skip on non-rooted devices
        if (!hasRootAccess()) {
               // Without root the check cannot run, so it reports running to avoid triggering a
               // restart.
               return true; // Assume UI is running if we can't check
        }


        java.lang.Process process = null;
        BufferedReader reader = null;

        try {
            // Assuming the above checks for root pass, use root to check for SystemUI
            String[] command = {"su", "0", "pidof", "com.android.systemui"};
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String result = reader.readLine();

            // If result is not null, it means "com.android.systemui" is running
            return result != null;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
                if (process != null) process.destroy();
            } catch (Exception ignored) {}
        }

        return false; // The check failed
    }

    public static boolean isDeviceResponsive() {
        // Skip on non-rooted devices
        if (!hasRootAccess()) {
            return true; // Assume responsive if we can't check
        }

        java.lang.Process process = null;
        BufferedReader reader = null;

        try {
            // Assuming the above checks for root pass, use root to check device state
            String[] command = {"su", "0", "top", "-n", "1"}; // Run top once to see if the device answers
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // This blocks until top prints a line or exits; any line counts as responsive.
            String line = reader.readLine();
            return line != null;

        } catch (IOException e) {
            // Treated as frozen
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * This reboots whenever root is available; it does not itself test whether the device is
     * frozen.
     */
    public static void forceRebootIfFrozen() {
        // Skip on non-rooted devices
        if (!hasRootAccess()) {
            return;
        }

        // Assuming the above checks for root pass, use root to reboot the device
            try {
                String[] command = {"su", "0", "reboot"};
                Runtime.getRuntime().exec(command); // Reboot the device
            } catch (IOException e) {
                e.printStackTrace();
            }
    }


    public static void restartSystemUI() {
        // Skip on non-rooted devices
        if (!hasRootAccess()) {
             return;
        }
        // Assuming the above checks for root pass, use root to restart SystemUI
        try {
            // su -c takes the whole command line as its one argument.
            Runtime.getRuntime().exec(new String[]{"su", "-c", "pkill com.android.systemui"}); // Kill SystemUI so it restarts
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
