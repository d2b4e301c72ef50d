/*
 * Loads the language file <dir>/<lang>.yml once, at construction, and serves its phrases by key.
 */
package me.brarefen.StartersQuiz;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LangHandler {
	
	private File file;
	private FileConfiguration conf;
	
	public LangHandler(String lang, String dir, StartersQuiz instance) {
		file = new File(dir, lang + ".yml");
		conf = YamlConfiguration.loadConfiguration(file);
	}
	
	/**
	 * Reads phrases.<property>; if the file is absent, it returns a text naming that path instead.
	 */
	public String getMessage(String property) {
		if(file.exists()) {
			return conf.getString("phrases." + property);
		} else {
			return "The following language file does not exist: " + file.getPath();
		}
	}

}
