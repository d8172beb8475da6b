// Stand-in for Bukkit 1.12's BukkitTask.
package org.bukkit.scheduler;

public interface BukkitTask {
	void cancel();
}
