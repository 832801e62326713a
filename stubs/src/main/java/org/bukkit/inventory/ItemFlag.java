// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit.inventory;

public enum ItemFlag {
	HIDE_ENCHANTS
}
