/*
 * Stand-in for the game server API's PluginManager of the old event API (not the real one):
 * listeners by event type, called in the order they were registered, until the plug-in is
 * disabled.
 */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<Event.Type, List<Listener>> listeners = new EnumMap<Event.Type, List<Listener>>(Event.Type.class);

	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
		if (!listeners.containsKey(type)) {
			listeners.put(type, new ArrayList<Listener>());
		}
		listeners.get(type).add(listener);
	}

	public void disablePlugin(JavaPlugin plugin) {
		listeners.clear();
		plugin.onDisable();
	}

	public void callEvent(Event event) {
		if (listeners.containsKey(event.getType())) {
			for (Listener listener : listeners.get(event.getType())) {
				event.callOn(listener);
			}
		}
	}
}
