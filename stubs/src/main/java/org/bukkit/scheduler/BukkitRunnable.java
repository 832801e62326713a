// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	// Runs after delay ticks, then every period ticks.
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		// Unlike Bukkit, this may be scheduled twice and gives no task back.
		Bukkit.getServer().schedule(this, delay, period);
	}
}
