/*
 * Routes a player's slash commands to the shared QuizHandler. /sq and /sqhelp print a help page,
 * while /sqstart, /sqquestion, /sqanswer and /sqretry hand the player to start, show, answer or
 * retry. The language, quiz handler and config references are fetched from the plugin on every
 * command, so the fields only hold what the latest call set. Error replies combine the shared chat
 * tag with a phrase from the language file.
 */
package me.brarefen.StartersQuiz;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;

public class CmdExecutor implements CommandExecutor {
	
	private StartersQuiz plugin;
	private String tagChat;
	
	private LangHandler lang;
	private QuizHandler quizHandler;
	private ConfigHandler conf;
	
	public CmdExecutor(StartersQuiz instance) {
		plugin = instance;
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if(!(sender instanceof Player)) {
			sender.sendMessage(StartersQuiz.tagChat + "Only a player can use this command.");
			return true;
		}
		Player player = (Player) sender;
		// These are re-read on each command, so the executor always uses whatever handlers and
		// config the plugin returns at that moment.
		lang = plugin.getLangHandler();
		tagChat = StartersQuiz.tagChat;
		quizHandler = plugin.getQuizHandler();
		conf = plugin.getConf();
		// When answerOnChat is true (the default is false), the help page adds a line saying
		// players can type an answer without the command.
		boolean commandOnChat = conf.getBoolean("answerOnChat", false);
		
		if (cmd.getName().equalsIgnoreCase("sq") || cmd.getName().equalsIgnoreCase("sqhelp")) {
			player.sendMessage(ChatColor.GOLD + "--------------------" + ChatColor.AQUA + "*StartersQuiz*" + ChatColor.GOLD + "--------------------");
			player.sendMessage(ChatColor.GOLD + "Argment between " + ChatColor.AQUA + "<>" + ChatColor.GOLD + " are required.");
			player.sendMessage(ChatColor.AQUA + "/sq(help) " + ChatColor.GOLD + "Show the help page (this page).");
			player.sendMessage(ChatColor.AQUA + "/sqstart " + ChatColor.GOLD + "Start the quiz.");
			player.sendMessage(ChatColor.AQUA + "/sqquestion " + ChatColor.GOLD + "Show the question (again).");
			player.sendMessage(ChatColor.AQUA + "/sqanswer <A|B|C|D|etc.> " + ChatColor.GOLD + "Answer the question.");
			if(commandOnChat) {
				player.sendMessage(ChatColor.GOLD + "You can also answer the question without the command. Just enter the answer.");
			}
			player.sendMessage(ChatColor.AQUA + "/sqretry " + ChatColor.GOLD + "Start a new attempt.");
			player.sendMessage(ChatColor.GOLD + "-----------------------------------------------------");
			return true;
		} else if(cmd.getName().equalsIgnoreCase("sqstart")) {
			quizHandler.start(player);
			return true;
		} else if(cmd.getName().equalsIgnoreCase("sqquestion")) {
			quizHandler.show(player);
			return true;
		} else if(cmd.getName().equalsIgnoreCase("sqanswer")) {
			// Only the first argument is taken as the answer and any further ones are ignored;
			// with no argument the player gets the NoAnswerGiven phrase.
			if(args.length > 0) {
				String givenAnswer = args[0];
				quizHandler.answer(givenAnswer, player);	
			} else {
				player.sendMessage(tagChat + lang.getMessage("NoAnswerGiven"));
			}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("sqretry")) {
			// Passing false keeps the per-quiz attempt limit in force; only a failed last attempt
			// uses the forced reset.
			quizHandler.retry(player, false);
			return true;
		}
		// Any other command name returns false, which makes Bukkit show the command's usage text.
		return false;
	}

}
