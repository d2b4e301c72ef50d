/*
 * Cancels block breaking and placing for players who have started the quiz but not finished it,
 * each switchable by its Block.* key in config.yml, default true. It shares the plugin's static
 * progress maps, taking them in the constructor, and rereads config.yml and the permission service
 * on every event.
 */
package me.brarefen.StartersQuiz;

import java.io.File;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;

public class StartersQuizBlockListener extends BlockListener {
	private StartersQuiz plugin;
	public Permission permission;
    /**
     * These hold the same map objects as the static fields of StartersQuiz, so puts made there are
     * seen here.
     */
    public final Map<Player,Boolean> finished; 
    public Map<Player,Boolean> started = null;
    public final Map<Player,Integer> atQ;
    public final Map<Player,Integer> attempt;
	
	
	public StartersQuizBlockListener(StartersQuiz instance) {
    	plugin = instance;
    	finished = StartersQuiz.finished;
    	started = StartersQuiz.started;
    	atQ = StartersQuiz.atQ;
    	attempt = StartersQuiz.attempt;
	}
	public void onBlockBreak(BlockBreakEvent event){
		File fileConfig = new File(this.plugin.getDataFolder(), "config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
		// Read per event because this listener is built during the plugin's field initialisation,
		// before onEnable assigns permission.
		permission = StartersQuiz.permission;
    	Boolean config = conf.getBoolean("Block.Block-Breaking",true);
    	// Cancelled only when the player has started, has not finished and Block.Block-Breaking is
    	// true; both map lookups need an entry for the player.
    	if((!finished.get(player) || (!permission.has(w,player.getName(), "sq.exclude") & !finished.get(player))) && (config) && (started.get(player))){
    		event.setCancelled(true);
    		player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "You must first finish the startersquiz!");
    	}
	}
	
	public void onBlockPlace(BlockPlaceEvent event){
		File fileConfig = new File(this.plugin.getDataFolder(), "config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
		permission = StartersQuiz.permission;
    	Boolean config = conf.getBoolean("Block.Block-Placing",true);
    	// Same rule as breaking, switched by Block.Block-Placing.
    	if((!finished.get(player) || (!permission.has(w,player.getName(), "sq.exclude") & !finished.get(player))) && (config) && (started.get(player))){
    		event.setCancelled(true);
    		player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "You must first finish the startersquiz!");
    	}
	
	}

}
