// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs repeating tasks on the thread that advances the server's ticks. */
public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, now + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    /** Advances the given number of ticks, running each task that falls due. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            now++;
            for (BukkitTask t : new ArrayList<>(tasks)) {
                if (t.isCancelled() || t.next > now) continue;
                t.next += t.period;
                t.task.run();
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
