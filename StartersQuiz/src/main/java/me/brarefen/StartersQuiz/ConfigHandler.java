/*
 * A view on one section of one loaded YAML file: every path is read and written under the prefix
 * ("" for the whole file, "Players.<name>." for one player's record in Players.yml), and save
 * writes the whole file.
 */
package me.brarefen.StartersQuiz;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigHandler {
	
	private FileConfiguration conf;
	private File file;
	private String prefix;
	Logger log = Logger.getLogger("Minecraft");
	
	public ConfigHandler(FileConfiguration conf, File file, String prefix) {
		this.conf = conf;
		this.file = file;
		this.prefix = prefix;
	}
	
	public boolean isSet(String path) {
		return conf.isSet(prefix + path);
	}
	
	public String getString(String path) {
		return conf.getString(prefix + path);
	}
	
	public int getInt(String path) {
		return conf.getInt(prefix + path);
	}
	
	public int getInt(String path, int def) {
		return conf.getInt(prefix + path, def);
	}
	
	public boolean getBoolean(String path, boolean def) {
		return conf.getBoolean(prefix + path, def);
	}
	
	@SuppressWarnings("rawtypes")
	public List getList(String path) {
		return conf.getList(prefix + path);
	}
	
	public void set(String path, Object value) {
		conf.set(prefix + path, value);
	}
	
	public void save() {
		try {
			conf.save(file);
		} catch (IOException e) {
			log.info("Could not save " + file.getName());
		}
	}

}
