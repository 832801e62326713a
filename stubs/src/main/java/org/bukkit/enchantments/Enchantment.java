// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit.enchantments;

public enum Enchantment {
	ARROW_DAMAGE
}
