/*
 * Runs the quiz commands a player types: the help page, showing the current question, recording an
 * answer and starting a new attempt. Every call reloads Questions.yml, Players.yml and config.yml
 * from the data folder, so edits on disk apply at once. Progress lives in the static maps of
 * StartersQuiz, shared by reference, and each change is mirrored under "Players.<name>." in
 * Players.yml. Answers build up as one comma-separated string. Once the question counter passes
 * nrOfQuestions, they are scored against each question's Answer, and a pass marks the player
 * finished and may change groups and permissions.
 */
package me.brarefen.StartersQuiz;

import java.io.File;
import java.io.IOException;
import java.util.List;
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
    Logger log = Logger.getLogger("Minecraft");
    public final Map<Player,Boolean> finished;
    public final Map<Player,Integer> atQ;
    public final Map<Player,Integer> attempt;
    
    public StartersQuizCommandExecutor(StartersQuiz instance) {
        plugin = instance;
        // The service is copied once here, so this executor does not see a value assigned to
        // StartersQuiz.permission after it is built.
        permission = StartersQuiz.permission;
        // These are the same map objects as the static fields, so writes here are visible wherever
        // the StartersQuiz maps are read.
        finished = StartersQuiz.finished;
        atQ = StartersQuiz.atQ;
        attempt = StartersQuiz.attempt;
    }
    
	/**
	 * Each branch except the help page unboxes a map value for the player, so the maps must
	 * already hold an entry for them. A missing entry makes get return null, and the unboxing
	 * throws NullPointerException.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(!(sender instanceof Player)){
			sender.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "Only a player can use this command.");
			return true;
		}
		Player player = (Player) sender;
		Location loc = player.getLocation();
		World w = loc.getWorld();
		
		File questionsFile = new File(plugin.getDataFolder(),"Questions.yml");
		FileConfiguration qConf = YamlConfiguration.loadConfiguration(questionsFile);
		
		File playersFile = new File(plugin.getDataFolder(),"Players.yml");
		FileConfiguration pConf = YamlConfiguration.loadConfiguration(playersFile);
		
		File fileConfig = new File(plugin.getDataFolder(),"config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		
		// getInt gives 0 when nrOfQuestions is missing. Then any atQ of 1 or more counts as past
		// the end, and /sqquestion is refused.
		int maxQuestions = qConf.getInt("nrOfQuestions");
		int maxAttempts = conf.getInt("maxAttempts",3);
		// A missing minRightAnswers reads as 0, so any completed set of answers passes.
		int minRightAnswers = qConf.getInt("minRightAnswers");

		if(cmd.getName().equalsIgnoreCase("sq") || cmd.getName().equalsIgnoreCase("sqhelp")){
			player.sendMessage(ChatColor.GOLD + "--------------------" + ChatColor.AQUA + "*StartersQuiz*" + ChatColor.GOLD + "--------------------");
			player.sendMessage(ChatColor.GOLD + "Argment between " + ChatColor.AQUA + "<>" + ChatColor.GOLD + " are required.");
			player.sendMessage(ChatColor.AQUA + "/sq(help) " + ChatColor.GOLD + "Show the help page (this page).");
			player.sendMessage(ChatColor.AQUA + "/sqquestion " + ChatColor.GOLD + "Show the question (again).");
			player.sendMessage(ChatColor.AQUA + "/sqanswer <A|B|C|D|etc.> " + ChatColor.GOLD + "Answer the question.");
			player.sendMessage(ChatColor.AQUA + "/sqretry " + ChatColor.GOLD + "Start a new attempt.");
			return true;
		}
			
		else if(cmd.getName().equalsIgnoreCase("sqquestion")){
			// Refused when the player is finished, holds sq.exclude in their current world, or is
			// past the last question. For example, with 3 questions, atQ 4 is refused.
			if(!((finished.get(player)) || (permission.has(w, player.getName(), "sq.exclude")) || atQ.get(player) > maxQuestions)){
				List<String> answers;
				answers = qConf.getList("Questions." + atQ.get(player) + ".Answers");
				player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "The question is:");
				player.sendMessage(ChatColor.GOLD + qConf.getString("Questions." + atQ.get(player) + ".Question"));
				for(int a = 0; a < answers.size();a++)
					player.sendMessage(ChatColor.AQUA + answers.get(a).toString());
				return true;
			}else{
				player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "There is no need for you to use that command!");
				return true;
			}
		}
		
		else if(cmd.getName().equalsIgnoreCase("sqanswer")){
			if(!((finished.get(player)) || (permission.has(w, player.getName(), "sq.exclude")))){
				if(args.length > 0){
					String givenAnswer = args[0];
					// The first answer replaces whatever was stored, which drops answers left from
					// an earlier attempt. Later answers append, so answers A, b, B are stored as
					// "A,b,B".
					if(atQ.get(player) == 1){
						pConf.set("Players." + player.getName() + ".Answers",givenAnswer);
					}else{
						pConf.set("Players." + player.getName() + ".Answers",pConf.getString("Players." + player.getName() + ".Answers") + "," + givenAnswer);
					}
					// The counter is advanced and saved before scoring, so after the last of 3
					// answers, Players.yml holds atQuestion 4.
					atQ.put(player, atQ.get(player)+1);
					pConf.set("Players." + player.getName() + ".atQuestion",atQ.get(player));
					try {pConf.save(playersFile);} catch (IOException e) {log.info("Could not save Players.yml");}
					
					// With 3 questions, only the answer that moves atQ from 3 to 4 reaches the
					// scoring below.
					if(atQ.get(player) > maxQuestions){
						player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "You finished the quiz!");
						
						int rightAnswers = 0;
						for(int q = 0; q < maxQuestions; q++){
							// Stored entry q belongs to question q+1 and is compared ignoring
							// case. "A,b,B" against right answers A, B, A gives 2 right.
							if(pConf.getString("Players." + player.getName() + ".Answers").split(",")[q].equalsIgnoreCase(qConf.getString("Questions." + (q+1) + ".Answer"))){
								rightAnswers += 1;
							}
						}
						
						// A fail leaves finished false and atQ past the end, so /sqquestion is
						// refused until /sqretry sets atQ back to 1.
						if(rightAnswers < minRightAnswers){
							player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "You did not pass the test!");
							player.sendMessage(ChatColor.RED + "You can try again with /sqretry");
							return true;
						}else{
							player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GREEN + "Congratulations, you passed the test!");
							pConf.set("Players." + player.getName() + ".Finished",true);
							pConf.set("Players." + player.getName() + ".Finished",true);
							pConf.set("Players." + player.getName() + ".Attempt",1);
							finished.put(player,true);
							
							// Promotion drops only the primary group before adding
							// Permissions.Group, so any other groups the player holds stay.
							if(conf.getBoolean("Permissions.Promote",false)){
								String promoteTo = conf.getString("Permissions.Group");
								//Remove from the primary group and add to the new one.
								permission.playerRemoveGroup(player,permission.getPrimaryGroup(player));
								permission.playerAddGroup(player, promoteTo);
							}
							if(conf.getBoolean("Permissions.GiveUser",false)){
								// Each entry of Permissions.AddPermissions is granted through its
								// toString value.
								List<String> addPermissions = conf.getList("Permissions.AddPermissions");
								for(int p = 0; p < addPermissions.size(); p++){
									permission.playerAdd(player, addPermissions.get(p).toString());
								}
							}
							
							// A saved and an unsaved file both end the command as handled. A
							// failed save is only logged, while the map already marks the player
							// finished.
							try {pConf.save(playersFile); return true;} catch (IOException e) {log.info("Could not save Players.yml");return true;}
						}
					}
					
					player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "Continue to the next question, use '/sqquestion' to view the question.");
					return true;
				}else{
					player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "You must give an answer to the question!");
					return true;
				}
			}else{
				player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "There is no need for you to use that command!");
				return true;
			}
		}else if(cmd.getName().equalsIgnoreCase("sqretry")){
			if(!((finished.get(player)) || (permission.has(w, player.getName(), "sq.exclude")))){
				// Only an exact match refuses. With maxAttempts 3, attempts 1 and 2 may retry and
				// become 2 and 3, and attempt 3 is refused.
				if(attempt.get(player) == maxAttempts){
					player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "You may not try again.!");
					return true;
				}else{
					// The file and the maps are reset together: answers are cleared, the player
					// returns to question 1 and the attempt rises by one.
					pConf.set("Players." + player.getName() + ".Finished",false);
					pConf.set("Players." + player.getName() + ".Answers","");
					pConf.set("Players." + player.getName() + ".atQuestion",1);
					pConf.set("Players." + player.getName() + ".Attempt",attempt.get(player) + 1);
					finished.put(player,false);
					atQ.put(player,1);
					attempt.put(player,attempt.get(player) + 1);
					
					player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GREEN + "Starteing attempt " + ChatColor.AQUA + attempt.get(player) + ChatColor.GREEN + "/" + maxAttempts + ".");
					
					try {pConf.save(playersFile); return true;} catch (IOException e) {log.info("Could not save Players.yml");return true;}
				}
			}else{
				player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "There is no need for you to use that command!");
				return true;
			}
		}
		// Reached by any command name not matched above, /sqstart among them. Returning false
		// makes Bukkit show the command's usage.
		return false;
		
	}

}
