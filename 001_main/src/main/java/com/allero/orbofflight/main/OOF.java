/*
 * Bukkit plugin that sells temporary flight as craftable orb items, one orb per configured
 * duration in minutes. On enable it writes default settings for the orb item, name, lore and
 * recipes, registers a shaped recipe per duration and starts a once-per-second countdown task.
 * Right-clicking an orb consumes it and stores the player's remaining seconds in the shared static
 * map. The countdown task decrements that map, warns the player and revokes flight at zero, while
 * onDisable revokes flight for everyone still listed.
 */
package com.allero.orbofflight.main;

import java.util.ArrayList;
import java.util.Arrays;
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

	//OOF= Orb of flight
	
	
	public static OOF plugin;
	/**
	 * Taken in the constructor, so every method reads the same configuration object that onEnable
	 * fills with defaults.
	 */
	private FileConfiguration config;
	
	/**
	 * Remaining flight seconds keyed by player UUID, written by the interact handler and drained
	 * by the timer task in startDuration.
	 */
	public static HashMap<UUID, Integer> durationsInSecs = new HashMap<UUID, Integer>();
	
	public OOF() {
		config = this.getConfig();
	}
	
	public void onEnable() {
		super.onEnable();
		
		plugin = this;
		
		config.addDefault("OOF.orb.item", Material.MAGMA_CREAM.name());
		config.addDefault("OOF.orb.enchanted", true);
		config.addDefault("OOF.orb.name", "&6Orb of flight");
		
		// Only the keys of this map are used, as the default list of orb durations; since it is a
		// HashMap, the order of that list follows its key iteration.
		HashMap<Float, Integer> cooldowns = new HashMap<Float, Integer>();
		cooldowns.put(1f, 1*60);
		cooldowns.put(5f, 2*60);
		cooldowns.put(10f, 5*60);
		cooldowns.put(60f, 24*60);
		
		ArrayList<Float> durations = new ArrayList<Float>();
		durations.addAll(cooldowns.keySet());
		
		// Durations are stored as floats, so the lore key for 5 minutes becomes "OOF.lore.5.0",
		// the same string createOOF builds from a Float.
		config.addDefault("OOF.orb.durations", durations);
		
		//Lore, under the key that createOOF reads
		for(Float dur: durations) {
			config.addDefault("OOF.lore." + dur, Arrays.asList("&7Rightclick to use", "&7Duration: &6" + dur + " &7Minutes"));
		}
		
		ArrayList<String> keys1 = new ArrayList<String>();
		ArrayList<String> keys5 = new ArrayList<String>();
		ArrayList<String> keys10 = new ArrayList<String>();
		ArrayList<String> keys60 = new ArrayList<String>();
		
		//1
		keys1.clear();
		keys1.add("N");
		keys1.add("G");
		keys1.add("S");
		config.addDefault("OOF.recipe.1.key." + "N", Material.NETHER_STAR.name());
		config.addDefault("OOF.recipe.1.key." + "G", Material.GOLD_BLOCK.name());
		config.addDefault("OOF.recipe.1.key." + "S", Material.SLIME_BALL.name());
		config.addDefault("OOF.recipe.1.keys", keys1);
		config.addDefault("OOF.recipe.1.line.1", "NGN");
		config.addDefault("OOF.recipe.1.line.2", "GSG");
		config.addDefault("OOF.recipe.1.line.3", "NGN");
		
		//5
		keys5.clear();
		keys5.add("N");
		keys5.add("L");
		keys5.add("S");
		config.addDefault("OOF.recipe.5.key." + "N", Material.NETHER_STAR.name());
		config.addDefault("OOF.recipe.5.key." + "L", Material.LAPIS_BLOCK.name());
		config.addDefault("OOF.recipe.5.key." + "S", Material.SLIME_BALL.name());
		config.addDefault("OOF.recipe.5.keys", keys5);
		config.addDefault("OOF.recipe.5.line.1", "NLN");
		config.addDefault("OOF.recipe.5.line.2", "LSL");
		config.addDefault("OOF.recipe.5.line.3", "NLN");
		
		//10
		keys10.clear();
		keys10.add("N");
		keys10.add("D");
		keys10.add("S");
		config.addDefault("OOF.recipe.10.key." + "N", Material.NETHER_STAR.name());
		config.addDefault("OOF.recipe.10.key." + "D", Material.DIAMOND_BLOCK.name());
		config.addDefault("OOF.recipe.10.key." + "S", Material.SLIME_BALL.name());
		config.addDefault("OOF.recipe.10.keys", keys10);
		config.addDefault("OOF.recipe.10.line.1", "NDN");
		config.addDefault("OOF.recipe.10.line.2", "DSD");
		config.addDefault("OOF.recipe.10.line.3", "NDN");
		
		//60
		keys60.clear();
		keys60.add("N");
		keys60.add("E");
		keys60.add("S");
		config.addDefault("OOF.recipe.60.key." + "N", Material.NETHER_STAR.name());
		config.addDefault("OOF.recipe.60.key." + "E", Material.EMERALD_BLOCK.name());
		config.addDefault("OOF.recipe.60.key." + "S", Material.SLIME_BALL.name());
		config.addDefault("OOF.recipe.60.keys", keys60);
		config.addDefault("OOF.recipe.60.line.1", "NEN");
		config.addDefault("OOF.recipe.60.line.2", "ESE");
		config.addDefault("OOF.recipe.60.line.3", "NEN");
	
		// Defaults only fill missing entries, so values an admin has edited in the file stay as
		// they are when it is saved.
		config.options().copyDefaults(true);
		
		saveConfig();
		
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		
		// Recipes are only registered for these four fixed durations, even if the configured
		// duration list holds others.
		addRecipe(this.createOOF(1f), 1);
		addRecipe(this.createOOF(5f), 5);
		addRecipe(this.createOOF(10f), 10);
		addRecipe(this.createOOF(60f), 60);
		
		startDuration();
	}
	
	/**
	 * Handles /OOF <duration> for a player giving themself an orb, and /OOF <duration> <player>
	 * from any sender; other argument counts return false.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(command.getName().equalsIgnoreCase("OOF")) {
			if(args.length == 1 && sender instanceof Player) {
				// The regex admits forms like "5" or "5.0", and both parse to 5.0f, which then
				// must appear in the configured duration list.
				if(args[0].matches("\\d+(\\.\\d+)?") && this.config.getFloatList("OOF.orb.durations").contains(Float.parseFloat(args[0]))) {
					((Player)sender).getInventory().addItem(this.createOOF(Float.parseFloat(args[0])));
				}else {
					sender.sendMessage(ChatColor.RED + "Sorry, there is no OOF of that duration!");
					sender.sendMessage(ChatColor.RED + "If you think this is an error, plase notify an administrator!");
					sender.sendMessage(ChatColor.RED + "If you are an administrator, please check the configfile(OrbOfFlight) if the duration is not listed...");
				}
				return true;
			}else if(args.length==2) {
				if(args[0].matches("\\d+(\\.\\d+)?") && this.config.getFloatList("OOF.orb.durations").contains(Float.parseFloat(args[0]))) {
					// getPlayer resolves an online player by name and returns null when no one
					// matches, which is the only case reported here.
					if(this.getServer().getPlayer(args[1]) == null) {
						sender.sendMessage("§cThat player is not online!");
					}else {
						Bukkit.getPlayer(args[1]).getInventory().addItem(this.createOOF(Float.parseFloat(args[0])));
					}
				}else {
					sender.sendMessage(ChatColor.RED + "Sorry, there is no OOF of that duration!");
					sender.sendMessage(ChatColor.RED + "If you think this is an error, plase notify an administrator!");
					sender.sendMessage(ChatColor.RED + "If you are an administrator, please check the configfile(OrbOfFlight) if the duration is not listed...");
				}
				return true;
			}
			return false;
			
			
		}
		return false;
	}
	
	/**
	 * Builds the orb for one duration; orbs are later recognised by comparing a held item against
	 * this output, so any change here also changes which items count as orbs.
	 */
	public ItemStack createOOF(Float duration) {
		ItemStack r = new ItemStack(Material.valueOf(this.config.getString("OOF.orb.item")));
		
		ItemMeta im = r.getItemMeta();
		
		// The enchantment is added regardless of the "enchanted" setting, and its line in the
		// tooltip is hidden by the flag below.
		im.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
		im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		im.setDisplayName(this.config.getString("OOF.orb.name").replace("&", "§"));
		im.setLore(this.arrayReplace(this.config.getStringList("OOF.lore." + duration)));
		
		r.setItemMeta(im);
		
		return r;
	}
	
	/**
	 * Turns every '&' into the section sign that Bukkit reads as a colour code, returning a new
	 * list.
	 */
	private List<String> arrayReplace(List<String> stringList) {
		ArrayList<String> r = new ArrayList<String>();
		
		for(int i = 0; i < stringList.size(); i++) 
			r.add(stringList.get(i).replaceAll("&", "§"));
		
		return r;
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		// A hand with no item yields a null item, and the exception it causes is swallowed, so
		// such clicks are ignored.
		try {
			Player p = event.getPlayer();
			
			for(Float dur: this.config.getFloatList("OOF.orb.durations")) {
				if(event.getItem().equals(this.createOOF(dur))) {
					if(event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
						p.setAllowFlight(true);
						// Clears the whole held stack, not just one orb.
						p.setItemInHand(null);
						// Overwrites any time left rather than adding to it; a 5-minute orb sets
						// 5*60 = 300 seconds.
						durationsInSecs.put(p.getUniqueId(), (int) (dur*60));
					}
				}
			}	
		}catch (Exception e) {

		}
	}
	
	public void onDisable() {
		for(UUID p: durationsInSecs.keySet()) {
			Player pl = Bukkit.getPlayer(p);
			if(pl != null) {
				pl.setAllowFlight(false);
			}
		}
	}
	
	/**
	 * Builds a 3-row shape from the line entries and maps the first character of each listed key
	 * to a Material by name; an unknown name makes valueOf throw.
	 */
	public void addRecipe(ItemStack result, Integer dur) {
		ShapedRecipe rec = new ShapedRecipe(result);
		rec.shape(new String[] {
				this.config.getString("OOF.recipe."+ dur +".line.1"),
				this.config.getString("OOF.recipe."+ dur +".line.2"),
				this.config.getString("OOF.recipe."+ dur +".line.3")
		});
		
		for(String key: this.config.getStringList("OOF.recipe." + dur + ".keys")) {
			rec.setIngredient(key.toCharArray()[0], Material.valueOf(this.config.getString("OOF.recipe." + dur + ".key." + key)));
		}
		
		this.getServer().addRecipe(rec);
	}
	
	public void startDuration() {
		// Runs every 20 ticks, about once a second, starting immediately.
		new BukkitRunnable() {
			
			@Override
			public void run() {
				Iterator<UUID> it = durationsInSecs.keySet().iterator();
				while(it.hasNext()) {
					UUID p = it.next();
					Player pl = Bukkit.getPlayer(p);
					
					try {
						// The decrement happens before the player is used, so time keeps running
						// down for a player who is offline.
						durationsInSecs.replace(p, durationsInSecs.get(p)-1);
						
						if(durationsInSecs.get(p) == 60) {
							pl.sendMessage(ChatColor.ITALIC + "" + ChatColor.GRAY + "You have only one minute left to fly!");
						}
						if(durationsInSecs.get(p) == 10) {
							pl.sendMessage(ChatColor.ITALIC + "" + ChatColor.GRAY + "You have only ten seconds left to fly!");
						}
						// At zero or below the entry is dropped through the iterator, which keeps
						// the ongoing key iteration valid.
						if(durationsInSecs.get(p) <= 0) {
							if(pl != null) {
								pl.setAllowFlight(false);
							}
							
							it.remove();

						}else {
							// Flight is granted again on every tick while time remains.
							pl.setAllowFlight(true);
						}
					}catch(Exception e) {}
				}
			}
		}.runTaskTimer(this, 0L, 20L);
	}
}
