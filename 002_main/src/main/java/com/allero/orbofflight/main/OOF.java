/*
 * Gives players timed flight through craftable orb items on a Bukkit server. When the plug-in is
 * enabled it writes default config values for the orb, its lore and one crafting recipe per
 * duration, then registers a shaped recipe for each of the four default durations. Right-clicking
 * a single orb starts flight and stores the remaining seconds per player in a shared map. A
 * once-per-second timer counts that map down and turns flight on or off to match it. Disabling the
 * plug-in ends flight for players still in the map.
 */
package com.allero.orbofflight.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class OOF extends JavaPlugin implements Listener {
	public static OOF plugin;

	/**
	 * Fetched once when the object is built; onEnable adds defaults to this same object and every
	 * later read goes through it.
	 */
	private FileConfiguration config = getConfig();

	/**
	 * Remaining flight seconds keyed by player UUID. Right-click handling writes it, the timer
	 * counts it down and removes entries, and onDisable reads it.
	 */
	public static HashMap<UUID, Integer> durationsInSecs = new HashMap<UUID, Integer>();

	@Override
	public void onEnable() {
		super.onEnable();
		plugin = this;

		config.addDefault("OOF.orb.item", Material.MAGMA_CREAM.name());
		config.addDefault("OOF.orb.enchanted", true);
		config.addDefault("OOF.orb.name", "&6Orb of flight");

		// Only the keys 1, 5, 10 and 60 are used, as the default list of orb durations in minutes.
		HashMap<Integer, Integer> cooldowns = new HashMap<Integer, Integer>();
		cooldowns.put(1, 60);
		cooldowns.put(5, 120);
		cooldowns.put(10, 300);
		cooldowns.put(60, 1440);

		ArrayList<Integer> durations = new ArrayList<>();
		durations.addAll(cooldowns.keySet());
		config.addDefault("OOF.orb.durations", durations);

		ArrayList<String> keys1 = new ArrayList<>();
		ArrayList<String> keys5 = new ArrayList<>();
		ArrayList<String> keys10 = new ArrayList<>();
		ArrayList<String> keys60 = new ArrayList<>();

		// 1 Minute
		keys1.clear();
		keys1.add("N");
		keys1.add("G");
		keys1.add("S");
		config.addDefault("OOF.recipe.1.key.N", Material.NETHER_STAR.name());
		config.addDefault("OOF.recipe.1.key.G", Material.GOLD_BLOCK.name());
		config.addDefault("OOF.recipe.1.key.S", Material.SLIME_BALL.name());
		config.addDefault("OOF.recipe.1.keys", keys1);
		config.addDefault("OOF.recipe.1.line.1", "NGN");
		config.addDefault("OOF.recipe.1.line.2", "GSG");
		config.addDefault("OOF.recipe.1.line.3", "NGN");

		// 5 Minutes
		keys5.clear();
		keys5.add("N");
		keys5.add("L");
		keys5.add("S");
		config.addDefault("OOF.recipe.5.key.N", Material.NETHER_STAR.name());
		config.addDefault("OOF.recipe.5.key.L", Material.LAPIS_BLOCK.name());
		config.addDefault("OOF.recipe.5.key.S", Material.SLIME_BALL.name());
		config.addDefault("OOF.recipe.5.keys", keys5);
		config.addDefault("OOF.recipe.5.line.1", "NLN");
		config.addDefault("OOF.recipe.5.line.2", "LSL");
		config.addDefault("OOF.recipe.5.line.3", "NLN");

		// 10 Minutes
		keys10.clear();
		keys10.add("N");
		keys10.add("D");
		keys10.add("S");
		config.addDefault("OOF.recipe.10.key.N", Material.NETHER_STAR.name());
		config.addDefault("OOF.recipe.10.key.D", Material.DIAMOND_BLOCK.name());
		config.addDefault("OOF.recipe.10.key.S", Material.SLIME_BALL.name());
		config.addDefault("OOF.recipe.10.keys", keys10);
		config.addDefault("OOF.recipe.10.line.1", "NDN");
		config.addDefault("OOF.recipe.10.line.2", "DSD");
		config.addDefault("OOF.recipe.10.line.3", "NDN");

		// 60 Minutes
		keys60.clear();
		keys60.add("N");
		keys60.add("E");
		keys60.add("S");
		config.addDefault("OOF.recipe.60.key.N", Material.NETHER_STAR.name());
		config.addDefault("OOF.recipe.60.key.E", Material.EMERALD_BLOCK.name());
		config.addDefault("OOF.recipe.60.key.S", Material.SLIME_BALL.name());
		config.addDefault("OOF.recipe.60.keys", keys60);
		config.addDefault("OOF.recipe.60.line.1", "NEN");
		config.addDefault("OOF.recipe.60.line.2", "ESE");
		config.addDefault("OOF.recipe.60.line.3", "NEN");

		ArrayList<String> lore1 = new ArrayList<>();
		ArrayList<String> lore5 = new ArrayList<>();
		ArrayList<String> lore10 = new ArrayList<>();
		ArrayList<String> lore60 = new ArrayList<>();

		// 1 Minute
		lore1.clear();
		lore1.add("&7Rightclick to use");
		lore1.add("&7Duration: &61 &7Minute");
		config.addDefault("OOF.lore.1", lore1);

		// 5 Minutes
		lore5.clear();
		lore5.add("&7Rightclick to use");
		lore5.add("&7Duration: &65 &7Minutes");
		config.addDefault("OOF.lore.5", lore5);

		// 10 Minutes
		lore10.clear();
		lore10.add("&7Rightclick to use");
		lore10.add("&7Duration: &610 &7Minutes");
		config.addDefault("OOF.lore.10", lore10);

		// 60 Minutes
		lore60.clear();
		lore60.add("&7Rightclick to use");
		lore60.add("&7Duration: &660 &7Minutes");
		config.addDefault("OOF.lore.60", lore60);

		// The defaults must be copied into the config and saved before the recipes are built,
		// because createOOF and addRecipe read these keys.
		config.options().copyDefaults(true);
		saveConfig();
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		addRecipe(createOOF(1), 1);
		addRecipe(createOOF(5), 5);
		addRecipe(createOOF(10), 10);
		addRecipe(createOOF(60), 60);
		// Started last so that the map and recipes are set up before the first tick.
		startDuration();
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (command.getName().equalsIgnoreCase("OOF")) {
			if (args.length == 1 && sender instanceof Player) {
			// An argument that is not a listed duration gets the error messages instead of an orb.
			if (config.getStringList("OOF.orb.durations").contains(args[0])) {
				((Player) sender).getInventory().addItem(createOOF(Integer.parseInt(args[0])));
			} else {
				sender.sendMessage(ChatColor.RED + "Sorry, there is no OOF of that duration!");
				sender.sendMessage(ChatColor.RED + "If you think this is an error, plase notify an administrator!");
				sender.sendMessage(ChatColor.RED + "If you are an administrator, please check the config"
						+ "file(OrbOfFlight) if the duration is not listed...");
			}
			return true;
			} else {
				// Returning false for a wrong argument count or a non-player sender lets Bukkit
				// show the command usage.
				return false;
			}
		}
		return false;
	}

	public ItemStack createOOF(Integer duration) {
		// The material name must match a Material constant exactly, or valueOf throws.
		ItemStack r = new ItemStack(Material.valueOf(config.getString("OOF.orb.item")));
		ItemMeta im = r.getItemMeta();

		// Set enchantment
		im.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);

		// Hide enchantment
		im.addItemFlags(ItemFlag.HIDE_ENCHANTS);

		// Set name
		im.setDisplayName(config.getString("OOF.orb.name").replace("&", "§"));

		// Setting Lores by duration
		List<String> lore = config.getStringList("OOF.lore." + duration);
		for (int i = 0; i < lore.size(); i++) {
			// Each '&' becomes a section sign so colour codes such as "&7" take effect; the
			// display name is converted the same way.
			lore.set(i, lore.get(i).replace("&", "§"));
		}
		// Added after the configured lines, so it is part of every orb's lore and of each
		// comparison in onPlayerInteract. A duration with no lore entry gets an empty list,
		// leaving this as the only line.
		lore.add(ChatColor.RED + "Only works if not stacked");
		im.setLore(lore);

		r.setItemMeta(im);
		return r;
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		try {
		Player p = event.getPlayer();
		for (Integer dur : config.getIntegerList("OOF.orb.durations")) {
			// ItemStack.equals also compares stack size, so a held stack of two orbs never matches
			// the freshly built single orb and does nothing, as its lore warns.
			if (event.getItem().equals(createOOF(dur)) && (event.getAction() == Action.RIGHT_CLICK_AIR
					|| event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
				p.setAllowFlight(true);
				p.setFlying(true);
				// The used orb is removed from the hand. Using a second orb replaces the remaining
				// time rather than adding to it, for example 5 minutes gives 300 seconds.
				p.setItemInHand(null);
				durationsInSecs.put(p.getUniqueId(), dur * 60);
			}
		}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDisable() {
		// The timer stops with the plug-in, so flight from an orb ends here.
		for (UUID p : durationsInSecs.keySet()) {
			// Offline players give null and keep their flight settings untouched.
			Player pl = Bukkit.getPlayer(p);
			if (pl != null) {
				pl.setAllowFlight(false);
				pl.setFlying(false);
			}
		}
	}

	public void addRecipe(ItemStack result, Integer dur) {
		ShapedRecipe rec = new ShapedRecipe(result);

		rec.shape(
				config.getString("OOF.recipe." + dur + ".line.1"),
				config.getString("OOF.recipe." + dur + ".line.2"),
				config.getString("OOF.recipe." + dur + ".line.3"));

		
			// Each key letter must appear in the shape rows; only the first character of the key
			// is used as the recipe symbol.
			for(String key : config.getStringList("OOF.recipe." + dur + ".keys")) {
				System.out.println(key);
				rec.setIngredient(key.toCharArray()[0], Material.valueOf(config.getString("OOF.recipe." + dur + ".key." + key)));
			}
		getServer().addRecipe(rec);
	}

	public void startDuration() {
		new BukkitRunnable() {

			@Override
			public void run() {
				// Flight is cleared for every online player each second, and only players with
				// time left get it back at the end of the loop.
				for(Player player : Bukkit.getOnlinePlayers()) {
					player.setFlying(false);
					player.setAllowFlight(false);
				}
				Iterator<UUID> it = durationsInSecs.keySet().iterator();
				while (it.hasNext()) {
					UUID p = it.next();
					Player pl = Bukkit.getPlayer(p);
					// The count goes down by one each run; with a 20-tick period that is once per
					// second at normal server speed.
					durationsInSecs.replace(p, durationsInSecs.get(p) - 1);
					// An offline player's time runs down too, and the entry goes at zero.
					if (pl == null) {
						if (durationsInSecs.get(p) <= 0)
							it.remove();
						continue;
					}
					// For a 5-minute orb, 300 seconds counts down and the warnings fire at 60 and
					// 10.
					if (durationsInSecs.get(p) == 60)
						pl.sendMessage(ChatColor.ITALIC + "" + ChatColor.GRAY
								+ "You have only one minute left to fly!");
					if (durationsInSecs.get(p) == 10)
						pl.sendMessage(ChatColor.ITALIC + "" + ChatColor.GRAY
								+ "You have only ten seconds left to fly!");
					// At zero the player loses flight and the entry is removed through the
					// iterator, which avoids a ConcurrentModificationException during the loop.
					if (durationsInSecs.get(p) <= 0) {
						pl.setAllowFlight(false);
						pl.setFlying(false);
						it.remove();
						continue;
					}
					pl.setAllowFlight(true);
					pl.setFlying(true);

				}
			}
			
		}.runTaskTimer(this, 0L, 20L);
	}
	
}
