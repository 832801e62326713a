// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit;

public enum ChatColor {
	RED('c'), GRAY('7'), ITALIC('o');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
