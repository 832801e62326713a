// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	// Set by the server before it creates the main class, whose constructor may read the config.
	public static File nextDataFolder;

	private final File configFile = new File(nextDataFolder, "config.yml");
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration();
			try {
				// Unlike Bukkit, no defaults come from a config.yml in the jar.
				if (configFile.exists()) {
					config.load(configFile);
				}
			} catch (IOException e) {
				e.printStackTrace(getServer().out);
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			e.printStackTrace(getServer().out);
		}
	}

	public Server getServer() {
		return Bukkit.getServer();
	}
}
