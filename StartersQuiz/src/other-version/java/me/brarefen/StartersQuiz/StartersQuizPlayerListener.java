/*
 * Gates chat and item pickup on quiz completion, and sets up each player's quiz state when they
 * join. On join it reads the player's entry from Players.yml in the plugin data folder, creating
 * it with defaults on first join. It then fills the shared atQ, attempt and finished maps that
 * both listeners read. Chat and pickup are cancelled while finished is false for the player. The
 * maps and permission handler come from StartersQuiz's static fields at construction time.
 */
package me.brarefen.StartersQuiz;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class StartersQuizPlayerListener extends PlayerListener {

	private StartersQuiz plugin;
    Permission permission;
    Logger log = Logger.getLogger("Minecraft");
    public Map<Player, Boolean> finished;
    public Map<Player, Integer> atQ;
    public Map<Player, Integer> attempt;
    
	public StartersQuizPlayerListener(StartersQuiz instance) {
		plugin = instance;
		permission = StartersQuiz.permission;
		finished = StartersQuiz.finished;
		atQ = StartersQuiz.atQ;
		attempt = StartersQuiz.attempt;
    }
	 
	@Override
	public void onPlayerChat(PlayerChatEvent event) {
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
		// This is the same gate as in the block listener, so any false entry cancels the chat
		// message.
		if((!finished.get(player)) || ((!permission.has(w, player.getName(), "sq.exclude")) & !finished.get(player))){
			event.setCancelled(true);
			player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "You must first finish the startersquiz!");
		}
	}
	
	@Override
	public void onPlayerPickupItem(PlayerPickupItemEvent event){
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
		if((!finished.get(player)) || ((!permission.has(w, player.getName(), "sq.exclude")) & !finished.get(player))){
			event.setCancelled(true);
			player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "You must first finish the startersquiz!");
		}
	}
	
	@Override
	public void onPlayerJoin(PlayerJoinEvent event){
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
		String namePlayer = player.getName();
		
		File filePlayers = new File(plugin.getDataFolder(),"Players.yml");
		FileConfiguration pConf = YamlConfiguration.loadConfiguration(filePlayers);
		
		File fileQuestions = new File(plugin.getDataFolder(),"Questions.yml");
		FileConfiguration qConf = YamlConfiguration.loadConfiguration(fileQuestions);
		
		int maxQuestions = qConf.getInt("nrOfQuestions");
		boolean firstJoin = false;
		
		//Add logged in player to multiple maps.
		atQ.put(player, pConf.getInt("Players." + namePlayer + ".atQuestion",1));
		// Stored values are used when present and 1 otherwise, so a new player starts at question
		// 1, attempt 1.
		attempt.put(player,pConf.getInt("Players." + namePlayer + ".Attempt",1));
		// Defaults to finished so that completed or excluded players pass every gate. It is set to
		// false below only for unfinished players without sq.exclude.
		finished.put(player, true);
		
		//Check if player has already been created
		if(!pConf.isSet("Players." + namePlayer + ".Finished")){
			// A missing Finished key marks a new player. Defaults are written and saved at once so
			// the next join finds the entry. If the save fails it is only logged, and the player
			// is seen as new again on the next join.
			firstJoin = true;
			pConf.set("Players." + namePlayer + ".Finished",false);
			pConf.set("Players." + namePlayer + ".Answers","");
			pConf.set("Players." + namePlayer + ".atQuestion",1);
			pConf.set("Players." + namePlayer + ".Attempt",1);
			try {pConf.save(filePlayers);} catch (IOException e){log.info("Could not save Players.yml");}
		}
		
		//Check if player hasn't finished quiz yet and has not permission to exclude.
		if(((!pConf.getBoolean("Players." + namePlayer + ".Finished",false)) & (!permission.has(w, player.getName(), "sq.exclude")))){
			//Update newcoming player to the maps.
			finished.put(player,false);
			// Example: a new player without sq.exclude has Finished written as false above, so
			// this branch runs with firstJoin true and gets the welcome text. A returning
			// unfinished player gets the reminder instead.
			if(firstJoin){
				player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "Welcome to the server!");
				player.sendMessage(ChatColor.GOLD + "You must take a quiz before you can do anything.");
				player.sendMessage(ChatColor.GOLD + "Use '/sq' or '/sqhelp' to continue.");
			}else{
				player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "You haven't finished the startersquiz yet.");
				player.sendMessage(ChatColor.GOLD + "Use '/sqquestion' to view your current question.");
			}
		}
	}
}
