/*
 * Runs a quiz that new players must pass before they can act normally on the server. onEnable gets
 * the Vault permission service and loads Players.yml, Questions.yml and config.yml. It writes
 * defaults where files or keys are missing, seeds the per-player progress maps for everyone
 * online, and starts a timer that shows each player their current question. Progress lives in
 * static maps keyed by Player, which the listeners share and which answerQuestion advances and
 * writes back to Players.yml. After the last answer the run is scored: a pass can promote the
 * player and grant permissions, while a failure at the attempt limit bans and kicks them.
 */
package me.brarefen.StartersQuiz;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class StartersQuiz extends JavaPlugin
{
	private final StartersQuizPlayerListener playerListener = new StartersQuizPlayerListener(this);
	/**
	 * The block listener is built here, before onEnable assigns permission, so it reads
	 * StartersQuiz.permission on each event rather than in its constructor.
	 */
	private final StartersQuizBlockListener blockListener = new StartersQuizBlockListener(this);
	Logger log = Logger.getLogger("Minecraft");
	/**
	 * Progress state shared by reference with the listeners and filled for online players in
	 * onEnable through loadPlayer; reading a missing entry into a primitive boolean or int throws,
	 * so a player must be loaded before any check.
	 */
	public static Map<Player, Boolean>started = new HashMap<Player, Boolean>(); 
	public static Map<Player, Boolean>finished = new HashMap<Player, Boolean>();
	/**
	 * atQ is the 1-based number of the question the player answers next; a value above
	 * nrOfQuestions means the run is over and waits to be scored or reset.
	 */
	public static Map<Player, Integer> atQ = new HashMap<Player, Integer>();
	/**
	 * Number of the current attempt, compared against maxAttempts when a run fails.
	 */
	public static Map<Player, Integer> attempt = new HashMap<Player, Integer>();
	public static Permission permission = null;
	public static Economy economy = null;
	public static Chat chat = null;
	public static String tagChat = ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD;
	/**
	 * Name of the quiz each player is on, a key into quizConfs; loadPlayer always sets it to
	 * Questions.
	 */
	public static Map<Player, String> atQuiz = new HashMap<Player, String>();
	/**
	 * The one in-memory Players.yml, which the join handler and every player's ConfigHandler read
	 * and save.
	 */
	FileConfiguration playersConf;
	private ConfigHandler config;
	/**
	 * Quiz name to the handler for that quiz's file; onEnable registers only Questions.
	 */
	private Map<String, ConfigHandler> quizConfs = new HashMap<String, ConfigHandler>();
	/**
	 * Player to a handler scoped to that player's Players.<name>. section of playersConf.
	 */
	private Map<Player, ConfigHandler> playerConfs = new HashMap<Player, ConfigHandler>();
	private LangHandler langHandler;
	/**
	 * Built with this plugin during field initialisation; the repeating timer calls its show for
	 * every online player.
	 */
	private QuizHandler quizHandler = new QuizHandler(this);
	
	/**
	 * Looks up the Vault Permission provider in the services manager and returns false when none
	 * is registered, so onEnable can stop before anything else is loaded.
	 */
	private Boolean setupPermissions()
    {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
        	permission = permissionProvider.getProvider();
        }
        
        if(permission != null){
        	return true;
        }
        return false;
    }
	
	public void onEnable() {
		
		//-----------------------Vault Integration-----------------------------//
		if(!setupPermissions()){
			this.log.warning("Permissons not set up!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		//-----------------------Loading files-----------------------------//
		File filePlayers = new File(this.getDataFolder(), "Players.yml");
		// loadConfiguration yields an empty configuration for a missing file, so defaults can be
		// set into these objects and saved later in onEnable.
		FileConfiguration pConf = YamlConfiguration.loadConfiguration(filePlayers);
		File fileQuestions = new File(this.getDataFolder(), "Questions.yml");
		FileConfiguration qConf = YamlConfiguration.loadConfiguration(fileQuestions);
		File fileConfig = new File(this.getDataFolder(), "config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		// playersConf is the same object as pConf, so values set on pConf in the loop below are in
		// the instance handed to each player's ConfigHandler.
		playersConf = pConf;
		config = new ConfigHandler(conf, fileConfig, "");
		quizConfs.put("Questions", new ConfigHandler(qConf, fileQuestions, ""));
		// Passing false leaves an existing en.yml untouched, so edits to it survive restarts.
		saveResource("en.yml", false);
		langHandler = new LangHandler("en", getDataFolder().getPath(), this);
		
		//-----------------------Registering Events-----------------------------//
		PluginManager pm = getServer().getPluginManager();
		CmdExecutor cmdExecutor = new CmdExecutor(this);
		pm.registerEvent(Event.Type.PLAYER_PICKUP_ITEM, this.playerListener, Event.Priority.High, this);
		pm.registerEvent(Event.Type.PLAYER_JOIN, this.playerListener, Event.Priority.High, this);
		pm.registerEvent(Event.Type.PLAYER_CHAT, this.playerListener, Event.Priority.High, this);
		pm.registerEvent(Event.Type.PLAYER_INTERACT, this.playerListener, Event.Priority.High, this);
		pm.registerEvent(Event.Type.PLAYER_DROP_ITEM, this.playerListener, Event.Priority.High, this);
		pm.registerEvent(Event.Type.BLOCK_BREAK, this.blockListener, Event.Priority.High, this);
		pm.registerEvent(Event.Type.BLOCK_PLACE, this.blockListener, Event.Priority.High, this);
		// getCommand returns null for a command not declared in plugin.yml, so each of these names
		// must be declared there.
		getCommand("sq").setExecutor(cmdExecutor);
		getCommand("sqhelp").setExecutor(cmdExecutor);
		getCommand("sqstart").setExecutor(cmdExecutor);
		getCommand("sqquestion").setExecutor(cmdExecutor);
		getCommand("sqanswer").setExecutor(cmdExecutor);
		getCommand("sqretry").setExecutor(cmdExecutor);
		
		//-----------------------config files-----------------------------//
		
		if(!fileQuestions.exists()){ //If question file dont exist, create question file
			// Sample quiz written only on first run: one question, three choices, correct answer
			// A.
			String[] exAnswers = {"A. Mojang","B. Notch","C. Herobrine"};
			qConf.set("nrOfQuestions", 1);
			qConf.set("PercentageToPass", 100);
			qConf.set("Quiz.1.Question", "What is the name of the company that developed Minecraft?");
			qConf.set("Quiz.1.Answers", Arrays.asList(exAnswers));
			qConf.set("Quiz.1.Answer", "A");
			try {
				qConf.save(fileQuestions);
			} catch (IOException e1) {
				log.info("Could not save Questions.yml");
			}
		}
		
		Player[] onlinePlayers = getServer().getOnlinePlayers();
		int maxQuestions = qConf.getInt("nrOfQuestions");
		for(Player player : onlinePlayers){ //For each player set in memory variables
			// With no record a player reads question 0, not finished and attempt 1, so started
			// becomes false below.
			atQ.put(player, pConf.getInt("Players."+player.getName()+".atQuestion",0));
			finished.put(player, pConf.getBoolean("Players."+player.getName()+".Finished",false));
			attempt.put(player, pConf.getInt("Players."+player.getName()+".Attempt",1));
			if(atQ.get(player) == 0){
				started.put(player, false);
			} else {
				started.put(player, true);
			}
			
				// Finished is kept only for a started player who is past the last question or
				// holds sq.exclude. Example: a player finished at atQuestion 4 with nrOfQuestions
				// 3 stays finished; raise nrOfQuestions to 5 and 4 > 5 fails, so finished resets
				// to false.
				if(((finished.get(player) && atQ.get(player)>maxQuestions) || permission.has(player, "sq.exclude")) && started.get(player)){//If player has started and either finished all questions or is excluded
					pConf.set("Players."+player.getName()+".Finished",true);
				} else { // if either of those rules are not valid
					finished.put(player,false);
					player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "Either you still have to finish the quiz or a new question has been added, use '/sqquestion' to view your current question.");
					// A player with no Finished key gets a full default record.
					if(!pConf.isSet("Players."+player.getName()+".Finished")){ //If player isn't in the files
						pConf.set("Players."+player.getName()+".Finished",false);
						pConf.set("Players."+player.getName()+".Answers","");
						pConf.set("Players."+player.getName()+".atQuestion",0);
						pConf.set("Players."+player.getName()+".Attempt",1);
						pConf.set("Players."+player.getName()+".LastFinished",1);
						pConf.set("Players."+player.getName()+".BannedTill",1);
					}
					started.put(player, false);
					
				}	
				// loadPlayer runs last and puts atQ, attempt, started and finished again from the
				// record's Questions.* keys, so those are the values the maps hold afterwards.
				loadPlayer(player);
		}
		try {
			// One save for all players after the loop.
			pConf.save(filePlayers);
		} catch (IOException e) {
			log.info("Could not save Players.yml");
		}
			
		//-----------------------Config.yml-----------------------------------//
		int seconds = conf.getInt("QuestionsEveryXsec", 30); //Read out config (for first time booting) and get the time between questions being repeated.
		int maxAttempts = conf.getInt("maxAttempts", 3);
		int BanTime = conf.getInt("BanTime", 5);
		// Defaults are written only when QuestionsEveryXsec is missing, so an existing config
		// keeps its other keys as they are; the Block.* defaults are tied to answerOnChat the same
		// way.
		if(!conf.isSet("QuestionsEveryXsec")){
			conf.set("QuestionsEveryXsec", seconds);
			conf.set("maxAttempts", maxAttempts);
			conf.set("TimeOfBan", BanTime + "m");
			conf.set("Permissions.Promote", false);
			conf.set("Permissions.Group", "Your group name");
		    String[] exPerms = {"Permission.1","Permission.2"};
			conf.set("Permissions.GiveUser", false);
			conf.set("Permissions.AddPermissions", Arrays.asList(exPerms));
		}
		if(!conf.isSet("answerOnChat")){
			conf.set("Block.Interaction",true);
			conf.set("Block.Block-Breaking",true);
			conf.set("Block.Block-Placing",true);
			conf.set("Block.Chatting",true);
			conf.set("Block.Dropping",true);
			conf.set("Block.Picking-Up",true);
			conf.set("answerOnChat", false);
		}
		
		try {
			conf.save(fileConfig);
		} catch (IOException e1) {
			log.info("Could not save Config.yml");
		}
		
		
		//-----------------------Repeating Question timer-----------------------------//
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run(){
				showQuestionToAll();
			}
		}, 0, seconds*20);
		

		
		//-----------------------Enable message-----------------------------//
     	log.info(getDescription().getName() + " v" + getDescription().getVersion() + " enabled!");
	}
	
	
	public void onDisable(){
		log.info(getDescription().getName() + " v" + getDescription().getVersion() + " disabled!");
	}
	
	
	/**
	 * Called by the repeating timer, once per interval.
	 */
	public void showQuestionToAll(){
		for(Player player : getServer().getOnlinePlayers()) {
			quizHandler.show(player);
		}
	}
	
	/**
	 * Puts the player's quiz, record and progress from Players.yml into the shared maps. A new
	 * record is at question 1 of attempt 1, not started, with an empty answer list.
	 */
	public void loadPlayer(Player player) {
		ConfigHandler record = new ConfigHandler(playersConf, new File(this.getDataFolder(), "Players.yml"), "Players." + player.getName() + ".");
		atQuiz.put(player, "Questions");
		playerConfs.put(player, record);
		atQ.put(player, record.getInt("Questions.AtQuestion", 1));
		attempt.put(player, record.getInt("Questions.Attempt", 1));
		started.put(player, record.getBoolean("Questions.Started", false));
		finished.put(player, record.getBoolean("Questions.Finished", false));
		if(!record.isSet("Questions.Answers")){
			record.set("Questions.Answers", new ArrayList<String>());
		}
	}
	
	/**
	 * True when the player has finished the quiz or is excluded from it.
	 */
	public boolean checkDone(Player player) {
		// Unboxing finished.get throws when the player has no entry, so loadPlayer must have run
		// for them first.
		return finished.get(player) || permission.has(player, "sq.exclude");
	}
	
	public LangHandler getLangHandler() {
		return langHandler;
	}
	
	public QuizHandler getQuizHandler() {
		return quizHandler;
	}
	
	public ConfigHandler getConf() {
		return config;
	}
	
	public Map<String, ConfigHandler> getQConf() {
		return quizConfs;
	}
	
	public Map<Player, ConfigHandler> getPConf() {
		return playerConfs;
	}
	
	/**
	 * Questions.yml is reread on every call, so edits show up without a restart. atQ is used
	 * directly as the question number, and past the last question (a failed run awaiting
	 * /sqretry) nothing is shown.
	 */
	public void showQuestion(Player player) {
		File fileQuestions = new File(this.getDataFolder(), "Questions.yml");
		FileConfiguration qConf = YamlConfiguration.loadConfiguration(fileQuestions);
			Location loc = player.getLocation();
			World w = loc.getWorld();
			// Exclusion is checked in the world the player is standing in. Only a started,
			// unfinished, non-excluded player sees a question.
			if(!finished.get(player) && !permission.has(w, player.getName(), "sq.exclude") && started.get(player) && atQ.get(player) <= qConf.getInt("nrOfQuestions")){	
				// Each question in range must have an Answers list, since size() is called on what
				// getList returns.
				List<String> answers = qConf.getList("Questions."+atQ.get(player)+".Answers");
				player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "question:");
				player.sendMessage(ChatColor.GOLD+qConf.getString("Questions."+atQ.get(player)+".Question"));
				for(int i=0; i < answers.size();i++){
					player.sendMessage(ChatColor.AQUA + answers.get(i));
				}
			}
		
	}
	
	public void answerQuestion(String givenAnswer,Player player){
	
		// These are fresh loads from disk, so this pConf is a separate object from playersConf,
		// and saving it replaces Players.yml with this copy's contents.
		File filePlayers = new File(this.getDataFolder(), "Players.yml");
		FileConfiguration pConf = YamlConfiguration.loadConfiguration(filePlayers);
		File fileConfig = new File(this.getDataFolder(), "config.yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(fileConfig);
		File fileQuestions = new File(this.getDataFolder(), "Questions.yml");
		FileConfiguration qConf = YamlConfiguration.loadConfiguration(fileQuestions);
		int maxQuestions = qConf.getInt("nrOfQuestions"); //get the max questions
		// A missing minRightAnswers reads as 0, and since rightAnswers is never below 0, every
		// finished run then passes.
		int minRightAnswers = qConf.getInt("minRightAnswers");
		
		
		// Answers are kept as one comma-joined string: the first answer replaces it and later ones
		// append. For example, A then b then C gives A,b,C, so an answer containing a comma would
		// count as two when scored.
		if(atQ.get(player) == 1){ //if this is the first answer
			pConf.set("Players."+player.getName()+".Answers",givenAnswer);
		} else { //else append it to previous stored answers
			pConf.set("Players."+player.getName()+".Answers", pConf.getString("Players."+player.getName()+".Answers")+","+ givenAnswer);
		}
		
		// atQ advances and is saved before scoring, so a finished run leaves atQuestion at
		// nrOfQuestions + 1.
		atQ.put(player, (atQ.get(player)+1)); // increase his current question by 1.
		
		pConf.set("Players."+player.getName()+".atQuestion", atQ.get(player));
		
			
		try {
			pConf.save(filePlayers);
		} catch (IOException e1) {
			log.info("Could not save Players.yml");
		}
		if(atQ.get(player) > maxQuestions){ //If player has finished the last question, sq's success/failing is calculated here
			player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "You finished the quiz!");
			
			int rightAnswers = 0;
			// Stored answer q is compared case-insensitively with Questions.(q+1).Answer. The
			// stored string must hold at least nrOfQuestions entries or the index throws. Example:
			// stored a,C,B against A,B,B scores 2.
			for(int q=0;q<maxQuestions;q++){ //This for loop checks how many times the player had the correct answer
				if(pConf.getString("Players."+player.getName()+".Answers").split(",")[q].equalsIgnoreCase(qConf.getString("Questions."+(q+1)+".Answer"))){ 
					rightAnswers = rightAnswers + 1;
				}
			}
			
			// Below the attempt limit the player only gets the retry message.
			if(rightAnswers < minRightAnswers){ //if player has not enough answers correct
				player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.RED + "You did not pass the test!");
				player.sendMessage(ChatColor.RED + "You can try again with /sqretry");
				// Once Attempt reaches maxAttempts, the attempt count resets and the player
				// returns to LastFinished, keeping the answers before it. BannedTill is in
				// milliseconds: 5 minutes is 300000 ms past now. The 60000L literal keeps the
				// product in long arithmetic.
				if(pConf.getInt("Players."+player.getName()+".Attempt",1) >= conf.getInt("maxAttempts",3)){ //if player has done multiple attempts, ban him
					int banTime = conf.getInt("BanTime",5);
					pConf.set("Players."+player.getName()+".Attempt",1);
					pConf.set("Players."+player.getName()+".Finished",false);
					String[] given = pConf.getString("Players."+player.getName()+".Answers").split(",");
					// Arrays.copyOf keeps the first LastFinished - 1 answers: LastFinished 3 keeps
					// two, and LastFinished 1 keeps none, leaving an empty string.
					pConf.set("Players."+player.getName()+".Answers",String.join(",", Arrays.copyOf(given, pConf.getInt("Players."+player.getName()+".LastFinished",1)-1)));
					pConf.set("Players."+player.getName()+".atQuestion",pConf.getInt("Players."+player.getName()+".LastFinished",1));
					Date date = new Date();
					long BannedTill = date.getTime() + (banTime*60000L);
					pConf.set("Players."+player.getName()+".TimeOfBan", date.getTime());
					pConf.set("Players."+player.getName()+".BannedTill", BannedTill);
					
					try {
						pConf.save(filePlayers);
					} catch (IOException e) {
						log.info("Players.yml could not be saved!");
					}
					
					// The kick comes after the save, so BannedTill is already on disk when the
					// player tries to rejoin.
					player.kickPlayer("You have failed to pass the test and have been banned for "+banTime+" minutes!");
					
				}
				// Both failure paths end here with atQ still past the last question and finished
				// false, so showQuestion shows nothing until the run is reset.
				return;
			}
	
			player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GREEN + "Congratulations, you passed the test!");
			pConf.set("Players."+player.getName()+".Finished", true);
			// On a pass LastFinished becomes nrOfQuestions + 1, so if questions are added later, a
			// ban resets the player to the first of the new questions.
			pConf.set("Players."+player.getName()+".LastFinished", atQ.get(player));
			pConf.set("Players."+player.getName()+".Attempt",1);
			finished.put(player, true);
			if(conf.getBoolean("Permissions.Promote", false)){
				String promoteTo = conf.getString("Permissions.Group");
				// Promotion swaps only the primary group: it is removed and Permissions.Group is
				// added.
				permission.playerRemoveGroup(player, permission.getPrimaryGroup(player));
				permission.playerAddGroup(player, promoteTo);
			}
			if(conf.getBoolean("Permissions.GiveUser", false)){
				// Each permission in Permissions.AddPermissions is granted to the player.
				List<String> addPermissions = conf.getList("Permissions.AddPermissions");
				for(String permName : addPermissions){
					permission.playerAdd(player, permName);
				}
			}
			try {
				pConf.save(filePlayers);
			} catch (IOException e1) {
				log.info("Could not save Players.yml");
			}
			
		} else { // after saving of, show the next question to the player
			// The run is not over yet, so the next question is shown right away.
			this.showQuestion(player);
		}
		
	}
}
