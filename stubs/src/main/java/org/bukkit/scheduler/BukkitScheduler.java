/*
 * Stand-in for the game server API's scheduler (not the real one): repeating tasks run by ticks,
 * 20 a second, when the server is told to run ticks.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;

	/**
	 * A delay of 0 runs the task on the next tick.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, tick + Math.max(delay, 1), Math.max(period, 1)));
		return tasks.size();
	}

	public void runTicks(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			for (Task task : tasks) {
				if (task.next == tick) {
					task.next += task.period;
					task.runnable.run();
				}
			}
		}
	}
}
