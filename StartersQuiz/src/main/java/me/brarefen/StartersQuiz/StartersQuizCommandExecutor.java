/*
 * Handles the quiz commands a player types: /sq and /sqhelp print help, /sqstart begins the quiz,
 * and /sqquestion, /sqanswer and /sqretry act only once the player has started. Per-player
 * progress lives in four maps that are the same objects as the static ones in StartersQuiz, while
 * Players.yml and config.yml are reread from the plugin's data folder on each command. Starting
 * and retrying update both the maps and Players.yml, then the work passes to the plugin's
 * showQuestion or answerQuestion. The Vault permission "sq.exclude" keeps excluded players out of
 * every quiz action.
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
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class StartersQuizCommandExecutor implements CommandExecutor {
    private StartersQuiz plugin;
    
    Permission permission;
	/**
	 * Writes to these maps are seen by every other holder of the same references; finished and
	 * started are unboxed with booleanValue(), so each player needs an entry before a quiz command
	 * reaches them.
	 */
	public final Map<Player, Boolean> finished;
	public final Map<Player, Boolean> started;
	/**
	 * atQ holds the current question number and attempt the current attempt count, which /sqretry
	 * compares with maxAttempts.
	 */
	public final Map<Player, Integer> atQ;
	public final Map<Player, Integer> attempt;
	Logger log = Logger.getLogger("Minecraft", null);
	
    public StartersQuizCommandExecutor(StartersQuiz instance) {
        plugin = instance;

		finished = StartersQuiz.finished;
		started = StartersQuiz.started;
		atQ = StartersQuiz.atQ;
		attempt = StartersQuiz.attempt;
    }

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Read from the static field on each call, so a Permission set on StartersQuiz after this
		// executor was built is still used.
		permission = StartersQuiz.permission;
		// The quiz is a player's: the console and command blocks are told so.
		if(!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "Only a player can use this command.");
			return true;
		}
		Player player = ((Player) sender);
		Location loc = player.getLocation();
		World w = loc.getWorld();
		
		//Start FILES
		//Players.yml
		File filePlayers = new File(plugin.getDataFolder(), "Players.yml");
		// Loaded fresh for each command, so edits saved to the file since the last command are
		// seen; changes made to this object reach disk only through save().
		FileConfiguration pConf = YamlConfiguration.loadConfiguration(filePlayers);
		
		//config.yml
		File fileConfig = new File(plugin.getDataFolder(), "config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		//End FILES		
		
		int maxAttempts = conf.getInt("maxAttempts", 3); //Default is 3
		boolean answerOnChat = conf.getBoolean("answerOnChat", false); //Default is false

	    // Matching is on cmd.getName(), not on the typed label, so an alias of a command lands in
	    // the same branch.
	    if ((cmd.getName().equalsIgnoreCase("sq")) || (cmd.getName().equalsIgnoreCase("sqhelp"))) {
	    
      		//Show the help page
      		player.sendMessage(ChatColor.GOLD
      				+ "--------------------" + ChatColor.AQUA + "*StartersQuiz*" + ChatColor.GOLD
      				+ "--------------------");
      		player.sendMessage(ChatColor.GOLD + "Argment between " + ChatColor.AQUA + "<>"
      				+ ChatColor.GOLD + " are required.");
      		player.sendMessage(ChatColor.AQUA + "/sq(help) " + ChatColor.GOLD
      				+ "Show the help page (this page).");
      		player.sendMessage(ChatColor.AQUA + "/sqstart " + ChatColor.GOLD
      				+ "Start the quiz.");
      		player.sendMessage(ChatColor.AQUA + "/sqquestion " + ChatColor.GOLD
      				+ "Show the question (again).");
      	    player.sendMessage(ChatColor.AQUA + "/sqanswer <A|B|C|D|etc.> "
      	    		+ ChatColor.GOLD + "Answer the question.");
      	    if(answerOnChat){
      	    	player.sendMessage(ChatColor.GOLD + "You can also answer the question without the command."
      	    			+ " Just enter the answer.");
      	    }
      	    player.sendMessage(ChatColor.AQUA + "/sqretry "
      	    		+ ChatColor.GOLD + "Start a new attempt.");
      	    return true;
      	    
	    }else if (cmd.getName().equalsIgnoreCase("sqstart")) {
      		
	    	if(started.get(player).booleanValue()==false){
				//Check whether the player is excluded
				if (!permission.has(player, "sq.exclude")) {
					
					//Start the quiz!
					pConf.set("Players." + player.getName() + ".atQuestion", 1);
					pConf.set("Players." + player.getName() + ".LastFinished", 1);
					try {
						pConf.save(filePlayers);
					} catch (IOException e) {
						log.info("*StartersQuiz* Players.yml could not be saved!");
					}
					
					// The maps change even when the save above fails, so the quiz still starts for
					// this session and the failure is only logged.
					atQ.put(player, 1);
					started.put(player, true);
					player.sendMessage(ChatColor.AQUA
							+ "*StartersQuiz* "
							+ ChatColor.GREEN
							+ "You started the quiz, good luck!");
					plugin.showQuestion(player);
					
				} else {
					player.sendMessage(ChatColor.AQUA
							+ "*StartersQuiz* "
							+ ChatColor.RED
							+ "You are excluded from the quiz, so you don't even have to start it.");
				}
			} else {
				player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
						+ ChatColor.RED + "You already started the quiz!");
			}
    		return true;
    		
    	} else {
    		
    		//Only if the startersquiz is actually started
    		if (started.get(player).booleanValue()) {
				
    			if (cmd.getName().equalsIgnoreCase("sqquestion")) {
					// Exclusion is checked here per world with the player's name, whereas /sqstart
					// uses the overload that takes the Player.
					if (finished.get(player).booleanValue() == false && !permission.has(w, player.getName(), "sq.exclude")) {
						plugin.showQuestion(player);
					} else {
						player.sendMessage(ChatColor.AQUA
								+ "*StartersQuiz* "
								+ ChatColor.RED
								+ "There is no need for you to use that command!");
					}
					return true;
				} else if (cmd.getName().equalsIgnoreCase("sqanswer")) {
					if (finished.get(player).booleanValue() == false
							&& !permission.has(w, player.getName(), "sq.exclude")) {
						// Only the first argument is used, so "/sqanswer B extra" answers B.
						if (args.length > 0) { //Is the user giving a valid number of arguments?
							String givenAnswer = args[0];
							plugin.answerQuestion(givenAnswer, player);
						} else {
							player.sendMessage(ChatColor.AQUA
									+ "*StartersQuiz* " + ChatColor.RED
									+ "You must give an answer to the question!");
						}
					} else {
						player.sendMessage(ChatColor.AQUA
								+ "*StartersQuiz* "
								+ ChatColor.RED
								+ "There is no need for you to use that command!");
					}
					return true;
				} else if (cmd.getName().equalsIgnoreCase("sqretry")) {

					
					//Is retry command available yet or does the player still have to finish the quiz?
					if (finished.get(player).booleanValue() == false 
							&& !permission.has(w, player.getName(), "sq.exclude")) {
						// With the default maxAttempts of 3, a player on attempt 2 passes and
						// moves to attempt 3; on attempt 3 the retry is refused.
						if (attempt.get(player) < maxAttempts) { //are there any trys left?
							
							//Reset some player data
							pConf.set("Players." + player.getName() + ".Finished",
									false);
							pConf.set("Players." + player.getName() + ".Answers",
									"");
							// The question restarts at LastFinished (1 if unset), not necessarily
							// at 1.
							pConf.set(
									"Players." + player.getName() + ".atQuestion",
									pConf.getInt(
											"Players." + player.getName()
													+ ".LastFinished", 1));
							pConf.set(
									"Players." + player.getName() + ".Attempt",
									attempt.get(player) + 1);
							
							String[] storedAnswers = pConf.getString(
									"Players." + player.getName() + ".Answers").split(",");
							for (String answer : storedAnswers) {
								pConf.set(
										"Players." + player.getName()
												+ ".Answers", pConf.get(
												"Players." + player.getName()
														+ ".Answers" + ","
														+ answer));
							}
							
							//Reset the Maps
							finished.put(player, false);
							atQ.put(
									player,
									pConf.getInt("Players." + player.getName()
											+ ".LastFinished", 1));
							// Incremented from the map value, matching the Attempt value already
							// written to the file above.
							attempt.put(player, attempt.get(player) + 1);
							
							//Send some info over the quiz
							player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
									+ ChatColor.GREEN + "Starteing attempt "
									+ ChatColor.AQUA + attempt.get(player)
									+ ChatColor.GREEN + "/" + maxAttempts + ".");
							
							//Save Players.yml
							try {
								// Saved after the maps are reset; a failure is only logged and the
								// new attempt goes ahead.
								pConf.save(filePlayers);
							} catch (IOException e) {
								log.info("Could not save Players.yml");
							}
							return true;
						} else { //Not enough attempts left.
							player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
									+ ChatColor.RED + "You may not try again.!");
						}
					} else {
						player.sendMessage(ChatColor.AQUA + "*StartersQuiz* "
								+ ChatColor.RED + "There is no need for you to use that command!");
					}
					return true;
				}
				
    		} else { //Quiz not started yet
    			player.sendMessage(ChatColor.AQUA
    					+ "*StartersQuiz* "
    					+ ChatColor.RED
    					+ "You must first start the quiz!");
    			return true;
    		}
    		
    	}
		
		// Returning false makes Bukkit show the command's usage message.
		return false;
	}


}
