// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit;

public enum Material {
	MAGMA_CREAM, NETHER_STAR, GOLD_BLOCK, LAPIS_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, SLIME_BALL
}
