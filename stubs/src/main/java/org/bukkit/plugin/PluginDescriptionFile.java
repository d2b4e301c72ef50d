/*
 * Stand-in for the game server API's PluginDescriptionFile (not the real one): name, main class,
 * version and commands (with their usage) read from plugin.yml.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name;
	private final String main;
	private final String version;
	private final Map<String, String> commands = new LinkedHashMap<String, String>();

	public PluginDescriptionFile(InputStream pluginYml) {
		Map<String, Object> yml = new Yaml().load(pluginYml);
		name = String.valueOf(yml.get("name"));
		main = String.valueOf(yml.get("main"));
		version = String.valueOf(yml.get("version"));
		Map<?, ?> declared = (Map<?, ?>) yml.get("commands");
		for (Map.Entry<?, ?> command : declared.entrySet()) {
			Map<?, ?> keys = (Map<?, ?>) command.getValue();
			commands.put(String.valueOf(command.getKey()), keys == null ? null : (String) keys.get("usage"));
		}
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Command names with their usage text, or null where plugin.yml gives none.
	 */
	public Map<String, String> getCommands() {
		return commands;
	}
}
