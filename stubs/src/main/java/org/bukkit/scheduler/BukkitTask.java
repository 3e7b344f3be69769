// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.scheduler;

public final class BukkitTask {
    final Runnable task;
    final long period;
    long next;
    private boolean cancelled;

    BukkitTask(Runnable task, long next, long period) { this.task = task; this.next = next; this.period = period; }
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
