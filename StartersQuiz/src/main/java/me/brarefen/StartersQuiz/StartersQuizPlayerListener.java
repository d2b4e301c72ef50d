/*
 * Reacts to player events: chat, block or item interaction, item pickup and item drop are
 * cancelled for a player who has started but not finished the quiz, each behind its own "Block."
 * switch in config.yml that defaults to true. With answerOnChat on, a cancelled chat line is
 * passed to the quiz handler as an answer instead. On join it kicks a player whose BannedTill time
 * is still ahead, otherwise clears an expired ban, fills the shared maps from plugin.playersConf,
 * writes defaults for a new player, saves Players.yml and calls plugin.loadPlayer. The four maps
 * are the objects held by StartersQuiz, so what is written here is what the command executor
 * reads.
 */
package me.brarefen.StartersQuiz;

import java.io.File;
import java.io.IOException;
import java.util.Date;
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
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class StartersQuizPlayerListener extends PlayerListener {

	private StartersQuiz plugin;
	Logger log = Logger.getLogger("Minecraft");
	public Permission permission = null;
	
	public Map<Player, Boolean> finished = null;
	public Map<Player, Boolean> started = null;
	public Map<Player, Integer> atQ = null;
	public Map<Player, Integer> attempt = null;
	
	public StartersQuizPlayerListener(StartersQuiz instance) {
		plugin = instance;
		
		finished = StartersQuiz.finished;
		started = StartersQuiz.started;
		atQ = StartersQuiz.atQ;
		attempt = StartersQuiz.attempt;
	}
	
	public void onPlayerChat( PlayerChatEvent event ) {
		
		//Start Files
		//config.yml
		File fileConfig = new File(plugin.getDataFolder(), "config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		//End Files
		
		permission = StartersQuiz.permission;
		
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
				
		// Boxed Boolean values; the comparisons below unbox them.
		Boolean config = conf.getBoolean("Block.Chatting", true); //Default is true
		Boolean answerOnChat = conf.getBoolean("answerOnChat", false); //Default is false
		
		// Since finished != true only holds when finished is false, the event is in effect
		// cancelled only when finished is false, the switch is on and started is true; excluded
		// players are kept out at join, where their finished entry stays true.
		if((finished.get(player) == false || 
				(!permission.has(w, player.getName(), "sq.exclude") & finished.get(player) != true))
				&& config == true && started.get(player) == true){
			
			event.setCancelled(true);
			if(answerOnChat){
				plugin.getQuizHandler().answer(event.getMessage(), player);
			} else {
				player.sendMessage(ChatColor.AQUA
						+ "*StartersQuiz* "
						+ ChatColor.GOLD
						+ "You must first finish the startersquiz!");
			}
		}
			
	}
	
	public void onPlayerInteract( PlayerInteractEvent event ) {
		
		//Start Files
		//config.yml
		File fileConfig = new File(plugin.getDataFolder(), "config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		//End Files
		
		permission = StartersQuiz.permission;
		
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
				
		Boolean config = conf.getBoolean("Block.Interaction", true); //Default is true
		
		if((finished.get(player) == false || 
				(!permission.has(w, player.getName(), "sq.exclude") & finished.get(player) != true))
				&& config == true && started.get(player) == true){
			
			event.setCancelled(true);
			player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
					+ ChatColor.GOLD
					+ "You must first finish the startersquiz!");
		
		}
		
	}
	
	public void onPlayerPickupItem( PlayerPickupItemEvent event ) {
		
		//Start Files
		//config.yml
		File fileConfig = new File(plugin.getDataFolder(), "config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		//End Files
		
		permission = StartersQuiz.permission;
		
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
				
		Boolean config = conf.getBoolean("Block.Picking-Up", true); //Default is true
		
		if((finished.get(player) == false || 
				(!permission.has(w, player.getName(), "sq.exclude") & finished.get(player) != true))
				&& config == true && started.get(player) == true){
			
			event.setCancelled(true);
			player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
					+ ChatColor.GOLD
					+ "You must first finish the startersquiz!");
		}
		
	}
	
	public void onPlayerDropItem( PlayerDropItemEvent event){
		
		//Start Files
		//config.yml
		File fileConfig = new File(plugin.getDataFolder(), "config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		//End Files
		
		permission = StartersQuiz.permission;
		
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
				
		Boolean config = conf.getBoolean("Block.Dropping", true); //Default is true
		
		if((finished.get(player) == false || 
				(!permission.has(w, player.getName(), "sq.exclude") & finished.get(player) != true))
				&& config == true && started.get(player) == true){
			
			event.setCancelled(true);
			player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
					+ ChatColor.GOLD
					+ "You must first finish the startersquiz!");
		}
		
	}
	
	public void onPlayerJoin( PlayerJoinEvent event ){
		
		permission = StartersQuiz.permission;
		
		Player player = event.getPlayer();
		
		//Start Files
		//Players.yml
		File filePlayers = new File(plugin.getDataFolder(), "Players.yml");
		// Uses the plugin's in-memory playersConf rather than a fresh load; saving it below writes
		// this state to the same Players.yml the command executor rereads.
		FileConfiguration pConf = plugin.playersConf;
		
		//Questions.yml
		File fileQuestions = new File(plugin.getDataFolder(), "Questions.yml");
		FileConfiguration qConf = YamlConfiguration.loadConfiguration(fileQuestions);
		//End Files
		
		
		int maxQuestions = qConf.getInt("nrOfQuestions");
		boolean firstJoin = false;
		
		//Kick the player while the ban is still running
		Date date = new Date();
		long time = date.getTime();
		long BannedTill = pConf.getLong("Players." + player.getName() + ".BannedTill", 0);
		// A BannedTill of 0 means no ban. Example: 90,000 ms left gives 90000/60000 = 1 minute;
		// 45,000 ms left gives 0 minutes, so the message falls back to 45 seconds.
		if(BannedTill!=0 && BannedTill>=time){
			
			int BannedFor = (int) ((BannedTill-time)/60000); //Time in minutes
			if(BannedFor==0){
				BannedFor = (int) ((BannedTill-time)/1000); // Time in seconds
				player.kickPlayer("You are still banned for " + BannedFor + " seconds!");
			} else {
				player.kickPlayer("You are still banned for " + BannedFor + " minutes!");
			}
			
		} else {
			
			// A ban already past is reset to 0 so later joins skip this check.
			if(BannedTill!=0){
				pConf.set("Players." + player.getName() + ".BannedTill", 0);
				pConf.set("Players." + player.getName() + ".TimeOfBan", 0);
			}
			
			// An atQuestion of 0 means the quiz was never started; Attempt defaults to 1.
			atQ.put(player, pConf.getInt("Players." + player.getName() + ".atQuestion", 0));
			attempt.put(player, pConf.getInt("Players." + player.getName() + ".Attempt", 1));
			// finished starts as true and turns false below only for a player who isn't excluded
			// and whose question is within nrOfQuestions, so excluded players and those past the
			// last question are never blocked.
			finished.put(player, true);
			// For any other question number the started entry is left as it is.
			if(atQ.get(player) == 0){
				started.put(player, false);
			}
			
			// No Finished key is taken as a first join, and the player's defaults are written; the
			// maps were already filled from the same defaults of 0 and 1.
			if(!pConf.isSet("Players." + player.getName() + ".Finished")){
				//the player must be new to the server
				firstJoin = true;
				//Set the basic config for the player
				pConf.set("Players." + player.getName() + ".Finished", false);
				pConf.set("Players." + player.getName() + ".Answers", "");
				pConf.set("Players." + player.getName() + ".atQuestion", 0);
				pConf.set("Players." + player.getName() + ".Attempt", 1);
				pConf.set("Players." + player.getName() + ".LastFinished", 1);
			}
			
			//Save the Players.yml
			try {
				// A failed save is only logged; the join goes on with the in-memory state.
				pConf.save(filePlayers);
			} catch (IOException e) {
				log.info("Could not save Players.yml");
			}
			plugin.loadPlayer(player);
			
			// Example: with nrOfQuestions 5, a player at question 3 is marked unfinished and gets
			// a prompt, while one at question 6 stays finished and sees nothing.
			if (atQ.get(player) <= maxQuestions && !permission.has(player, "sq.exclude")) {
				finished.put(player, false);
				if(firstJoin) {
					player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
							+ ChatColor.GOLD + "Welcome to the server!");
					player.sendMessage(ChatColor.GOLD
							+ "You must take a quiz before you can do anything.");
					player.sendMessage(ChatColor.GOLD
							+ "Use '/sq' or '/sqhelp' to continue.");
				} else if(started.get(player)){
					player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
							+ ChatColor.RED
							+ "You haven't finished the startersquiz yet.");
					player.sendMessage(ChatColor.GOLD
							+ "Use '/sqquestion' to view your current question.");
				} else {
					player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
							+ ChatColor.RED
							+ "You haven't started the startersquiz yet.");
					player.sendMessage(ChatColor.GOLD
							+ "Use '/sqstart' to start the quiz.");
				}
			}
		}
		
	}

}
