// Stand-in for a Bukkit server: it loads one plug-in jar and drives it from console lines, as the real
// host does for what OrbOfFlight uses, and no more.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final PrintStream out;
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();
	private final List<ShapedRecipe> recipes = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private Map<String, Map<String, Object>> commands;
	private JavaPlugin plugin;
	private long ticks;

	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			out.println("CONSOLE: " + message);
		}
	};

	private static class Task {
		final Runnable runnable;
		final long period;
		long due;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	public class PluginManager {
		public void registerEvents(Listener listener, JavaPlugin plugin) {
			for (Method m : listener.getClass().getMethods()) {
				// Bukkit also requires the one parameter to be an Event type; here any
				// one-parameter handler is kept.
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
					handlers.put(m, listener);
				}
			}
		}
	}

	public Server(PrintStream out) {
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar stubs.jar <plug-in jar>");
			System.exit(2);
		}
		Server server = new Server(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		URL jar = new File(args[0]).toURI().toURL();
		server.load(new URLClassLoader(new URL[] { jar }, Server.class.getClassLoader()), new File("plugins"));
		server.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	// Reads plugin.yml, creates the main class with its data folder plugins/<name>/, and enables it.
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader, File pluginsFolder) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		JavaPlugin.nextDataFolder = new File(pluginsFolder, (String) description.get("name"));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		try {
			plugin.onEnable();
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}

	public void console(BufferedReader in) throws IOException {
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty() && !line(line)) {
				return;
			}
		}
		line("stop");
	}

	// Runs one console line; false once the server stops.
	public boolean line(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			if (w[0].equals("stop")) {
				plugin.onDisable();
				return false;
			} else if (w[0].equals("join")) {
				players.put(w[1].toLowerCase(), new Player(w[1]));
			} else if (w[0].equals("tick")) {
				for (int n = Integer.parseInt(w[1]); n > 0; n--) {
					tick();
				}
			} else if (w[0].startsWith("/")) {
				command(console, w, 0);
			} else if (getPlayer(w[0]) == null) {
				out.println(w[0] + " is not online");
			} else {
				player(getPlayer(w[0]), w);
			}
		} catch (Exception e) {
			e.printStackTrace(out);
		}
		return true;
	}

	private void player(Player p, String[] w) throws Exception {
		if (w[1].startsWith("/")) {
			command(p, w, 1);
		} else if (w[1].equals("click")) {
			// The event always gets slot 0, unlike Bukkit, which passes the item in the hand that
			// clicked.
			PlayerInteractEvent event = new PlayerInteractEvent(p, Action.valueOf(w[2]), p.getInventory().slots[0]);
			for (Map.Entry<Method, Listener> h : handlers.entrySet()) {
				if (h.getKey().getParameterTypes()[0].isInstance(event)) {
					h.getKey().invoke(h.getValue(), event);
				}
			}
		} else if (w[1].equals("craft")) {
			Material[] grid = new Material[9];
			for (int i = 0; i < 9; i++) {
				grid[i] = Material.valueOf(w[i + 2]);
			}
			for (ShapedRecipe r : recipes) {
				if (r.matches(grid)) {
					p.getInventory().addItem(r.getResult());
					return;
				}
			}
			out.println(p.getName() + ": no recipe matches that grid");
		} else if (w[1].equals("look")) {
			ItemStack[] slots = p.getInventory().slots;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					out.println(p.getName() + ": slot " + i + ": " + slots[i]);
				}
			}
			out.println(p.getName() + ": allowFlight=" + p.getAllowFlight() + " flying=" + p.isFlying());
		} else {
			out.println("Unknown action " + w[1]);
		}
	}

	// The typed name matches a declared command without regard to case; false from onCommand gives its usage.
	private void command(CommandSender sender, String[] w, int at) {
		String label = w[at].substring(1);
		for (String name : commands.keySet()) {
			if (name.equalsIgnoreCase(label)) {
				if (!plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(w, at + 1, w.length))) {
					// Bukkit replaces <command> in the usage with the label and sends each line
					// apart; here the usage goes out as written.
					sender.sendMessage(String.valueOf(commands.get(name).get("usage")));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command");
	}

	private void tick() {
		ticks++;
		for (Task t : new ArrayList<>(tasks)) {
			if (t.due <= ticks) {
				t.due = ticks + t.period;
				try {
					t.runnable.run();
				} catch (Exception e) {
					e.printStackTrace(out);
				}
			}
		}
	}

	public void schedule(Runnable runnable, long delay, long period) {
		tasks.add(new Task(runnable, ticks + delay, period));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public void addRecipe(ShapedRecipe recipe) {
		recipes.add(recipe);
	}
}
