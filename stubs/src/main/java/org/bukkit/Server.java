/*
 * Stand-in for the game server (not the real one): it loads one plug-in from a class loader that
 * holds its plugin.yml, gives it the data folder plugins/<name>/ under its root, registers its
 * commands, enables it and provides a Vault Permission kept in memory. It keeps the online
 * players and plays their part: joining, quitting, commands, chat and the other events, and the
 * ticks of the scheduler.
 */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File root;
	private final World world = new World();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final List<Player> online = new ArrayList<Player>();
	private JavaPlugin plugin;

	public Server(File root) {
		this.root = root;
		servicesManager.register(Permission.class, new Permission());
	}

	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(root, "plugins/" + description.getName()), loader);
		for (Map.Entry<String, String> command : description.getCommands().entrySet()) {
			commands.put(command.getKey(), new PluginCommand(command.getKey(), command.getValue()));
		}
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		plugin.onDisable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	public Player getPlayer(String name) {
		for (Player player : online) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public Player join(String name) {
		Player player = new Player(name, this, new Location(world));
		online.add(player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(Player player) {
		online.remove(player);
	}

	public void kick(Player player, String reason) {
		online.remove(player);
		System.out.println(player.getName() + " was kicked: " + reason);
	}

	/**
	 * A command line without its slash; the usage is sent when the executor returns false.
	 */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command.");
		} else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))
				&& command.getUsage() != null) {
			sender.sendMessage(command.getUsage());
		}
	}

	/**
	 * Fires the event of say (with the text), break, place, interact, pickup or drop, and tells
	 * whether a listener cancelled it.
	 */
	public boolean act(Player player, String action, String text) {
		Event event;
		if (action.equals("say")) {
			event = new PlayerChatEvent(player, text);
		} else if (action.equals("break")) {
			event = new BlockBreakEvent(player);
		} else if (action.equals("place")) {
			event = new BlockPlaceEvent(player);
		} else if (action.equals("interact")) {
			event = new PlayerInteractEvent(player);
		} else if (action.equals("pickup")) {
			event = new PlayerPickupItemEvent(player);
		} else if (action.equals("drop")) {
			event = new PlayerDropItemEvent(player);
		} else {
			throw new IllegalArgumentException("Unknown action: " + action);
		}
		pluginManager.callEvent(event);
		return event.isCancelled();
	}
}
