// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit.event;

public interface Listener {
}
