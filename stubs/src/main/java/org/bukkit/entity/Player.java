// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
	private final String name;
	private final UUID uuid = UUID.randomUUID();
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean allowFlight, flying;

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().out.println(name + ": " + message);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	// The hand is the inventory's first slot.
	public void setItemInHand(ItemStack item) {
		inventory.slots[0] = item;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
		flying &= allowFlight;
	}

	public boolean isFlying() {
		return flying;
	}

	public void setFlying(boolean flying) {
		// Bukkit throws IllegalArgumentException when flight is not allowed; this stub just sets
		// it.
		this.flying = flying;
	}

	public static class PlayerInventory {
		public final ItemStack[] slots = new ItemStack[36];

		// Each item goes onto a stack of a similar item, else into the first empty slot.
		public void addItem(ItemStack... items) {
			for (ItemStack item : items) {
				add(item);
			}
		}

		private void add(ItemStack item) {
			for (ItemStack stack : slots) {
				if (stack != null && stack.isSimilar(item)) {
					// No stack limit: amounts grow past 64, where Bukkit spills into another slot.
					stack.setAmount(stack.getAmount() + item.getAmount());
					return;
				}
			}
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == null) {
					slots[i] = new ItemStack(item);
					return;
				}
			}
		}
	}
}
