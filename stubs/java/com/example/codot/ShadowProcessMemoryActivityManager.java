package com.example.codot;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Stand-in for the per-process memory that the host reports and Robolectric lacks: answers
 * ActivityManager.getProcessMemoryInfo with the PSS set for each pid. Registered in
 * robolectric.properties; compiled for the tests and the example alone.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {
    private static final Map<Integer, Integer> totalPssKb = new HashMap<>();

    public static void setTotalPss(int pid, int kb) {
        totalPssKb.put(pid, kb);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = totalPssKb.getOrDefault(pids[i], 0);
        }
        return infos;
    }
}
