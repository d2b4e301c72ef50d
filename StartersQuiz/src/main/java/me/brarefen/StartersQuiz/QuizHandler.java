/*
 * Runs a player's pass through a quiz: start marks it begun, show prints the current question and
 * its options, answer records a reply and moves on, and check grades the replies. Then passed or
 * failed applies the outcome, with failed either starting another attempt or banning. Per-player
 * progress lives in static maps on StartersQuiz and is mirrored into the player's config, which
 * each method saves at its end. Every method first copies these shared maps and configs into
 * fields, so a method that skips one depends on an earlier call having set it.
 */
package me.brarefen.StartersQuiz;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class QuizHandler {
	
	private StartersQuiz plugin;
	private String question;
	private List<String> answers;
	private ConfigHandler conf;
	private Map<String, ConfigHandler> qConf;
	private Map<Player, ConfigHandler> pConf;
	private LangHandler lang;
	private String tagChat;
	/**
	 * atQ holds each player's 1-based current question number, and atQuiz the name of their quiz,
	 * which keys qConf and prefixes their player-config entries.
	 */
	private Map<Player, Integer> atQ = null;
	private Map<Player, String> atQuiz = null;
	private Map<Player, Boolean> finished = null, started = null;
	/**
	 * The attempt each player is on: retry raises it by one, or resets it to 1 when forced.
	 */
	private Map<Player, Integer> attempt = null;
	private Permission permission;
	private Economy economy;
	
	public QuizHandler(StartersQuiz instance) {
		plugin = instance;
	}
	
	/**
	 * Refuses with StartError when checkDone reports the player done; otherwise it sets started to
	 * true in memory and under <quiz>.Started in the player config, then saves.
	 */
	public void start(Player player) {
		lang = plugin.getLangHandler();
		tagChat = StartersQuiz.tagChat;
		started = StartersQuiz.started;
		pConf = plugin.getPConf();
		atQuiz = StartersQuiz.atQuiz;
		String quiz = atQuiz.get(player);
		if(plugin.checkDone(player)) {
			player.sendMessage(tagChat + lang.getMessage("StartError"));
			return;
		}
		started.put(player, true);
		pConf.get(player).set(quiz + ".Started", started.get(player).booleanValue());
		
		player.sendMessage(tagChat + lang.getMessage("Start"));
		
		pConf.get(player).save();
	}
	
	/**
	 * Sends nothing when the player is done or hasn't started; otherwise it sends
	 * Quiz.<atQ>.Question with the chat tag, then each entry of Quiz.<atQ>.Answers on its own
	 * line.
	 */
	public void show(Player player) {
		atQ = StartersQuiz.atQ;
		atQuiz = StartersQuiz.atQuiz;
		tagChat = StartersQuiz.tagChat;
		qConf = plugin.getQConf();
		started = StartersQuiz.started;
		
		if(plugin.checkDone(player) || !started.get(player)) {
			return;
		}
		
		String quiz = atQuiz.get(player);
		
		question = tagChat + qConf.get(quiz).getString("Quiz." + atQ.get(player) + ".Question");
		player.sendMessage(question);
		
		answers = (List<String>) qConf.get(quiz).getList("Quiz." + atQ.get(player) + ".Answers");
		
		for(String answer : answers) {
			player.sendMessage(answer);
		}
	}
	
	/**
	 * The reply is not validated: it is appended to <quiz>.Answers, AtQuestion advances by one,
	 * and grading happens only once every question has a reply, otherwise the next question is
	 * shown.
	 */
	public void answer(String answer, Player player) {
		atQ = StartersQuiz.atQ;
		atQuiz = StartersQuiz.atQuiz;
		tagChat = StartersQuiz.tagChat;
		qConf = plugin.getQConf();
		pConf = plugin.getPConf();
		lang = plugin.getLangHandler();
		started = StartersQuiz.started;
		
		if(plugin.checkDone(player)) {
			player.sendMessage(tagChat + lang.getMessage("AnswerError"));
			return;
		}
		
		String quiz = atQuiz.get(player);
		List<String> answers = (List<String>) pConf.get(player).getList(quiz + ".Answers");
		
		// Counts questions by probing Quiz.1.Answer, Quiz.2.Answer and so on; the loop stops one
		// past the last, so with three questions total ends at 4 and the test below compares the
		// reply count with 3.
		int total = 1;
		while(qConf.get(quiz).isSet("Quiz." + total + ".Answer")) {
			total++;
		}
		
		answers.add(answer);
		pConf.get(player).set(quiz + ".Answers", answers);
		
		// The in-memory and stored question numbers move together, so the show call below reads
		// the next question.
		atQ.put(player, atQ.get(player) + 1);
		pConf.get(player).set(quiz + ".AtQuestion", atQ.get(player).intValue());
		
		if(answers.size() == total-1) {
			boolean passed = check(player);
			if(passed) {
				passed(player);
			} else {
				failed(player);
			}
		} else {
			show(player);
		}
		
		pConf.get(player).save();
	}
	
	/**
	 * Without force, an attempt count at or above MaxAttempts (default 3) gets
	 * RetryErrorMaxAttempts, e.g. attempt 3 of 3 is refused. Otherwise the count rises by one, or
	 * resets to 1 when forced, and the stored replies and question number are cleared to restart
	 * at question 1.
	 */
	public void retry(Player player, boolean force) {
		atQuiz = StartersQuiz.atQuiz;
		qConf = plugin.getQConf();
		pConf = plugin.getPConf();
		attempt = StartersQuiz.attempt;
		atQ = StartersQuiz.atQ;
		tagChat = StartersQuiz.tagChat;
		lang = plugin.getLangHandler();
		started = StartersQuiz.started;
		
		if(plugin.checkDone(player)) {
			player.sendMessage(tagChat + lang.getMessage("RetryError"));
			return;
		}
		
		String quiz = atQuiz.get(player);
		int maxAttempts = qConf.get(quiz).getInt("MaxAttempts", 3);
		int nrAttempt = attempt.get(player);
		List<String> answers = new ArrayList<String>();
		
		if(nrAttempt >= maxAttempts && !force) {
			player.sendMessage(tagChat + lang.getMessage("RetryErrorMaxAttempts"));
		} else {
			if(force) {
				attempt.put(player, 1);
			} else {
				attempt.put(player, nrAttempt+1);
			}
			pConf.get(player).set(quiz + ".Attempt", attempt.get(player).intValue());
			pConf.get(player).set(quiz + ".Answers", answers);
			atQ.put(player, 1);
			pConf.get(player).set(quiz + ".AtQuestion", 1);
			
			player.sendMessage(tagChat + lang.getMessage("Retry"));
		}
		
		pConf.get(player).save();
	}
	
	/**
	 * Collects the right answers in question order and compares them case-insensitively, position
	 * by position, with the player's stored replies. The player passes when the rounded-up
	 * percentage reaches PercentageToPass.
	 */
	public boolean check(Player player) {
		atQuiz = StartersQuiz.atQuiz;
		pConf = plugin.getPConf();
		qConf = plugin.getQConf();
		
		String quiz = atQuiz.get(player);
		List<String> answers = (List<String>) pConf.get(player).getList(quiz + ".Answers");
		List<String> rightAnswers = new ArrayList<String>();
		
		int total = 1;
		while(qConf.get(quiz).isSet("Quiz." + total + ".Answer")) {
			rightAnswers.add(qConf.get(quiz).getString("Quiz." + total + ".Answer"));
			total++;
		}
		// The loop leaves total one past the last question, so it is stepped back to the question
		// count.
		total--;
		int percentage = qConf.get(quiz).getInt("PercentageToPass");
		
		int right = 0;
		for(int i = 0; i < total; i++) {
			String a = answers.get(i);
			String ra = rightAnswers.get(i);
			if(a.equalsIgnoreCase(ra)) {
				right++;
			}
		}
		
		// Rounded up: 2 right out of 3 gives 66.67, which ceils to 67 and meets a PercentageToPass
		// of 67.
		double score = Math.ceil(((double)right/(double)total)*100);
		if(score >= percentage) {
			return true;
		}
		return false;
	}
	
	/**
	 * Marks the quiz finished and no longer started, then applies the quiz's optional outcomes: a
	 * group change, permission removals and additions, and an item. pConf is not refetched, so it
	 * relies on the map set by the answer call that led here.
	 */
	public void passed(Player player) {
		finished = StartersQuiz.finished;
		started = StartersQuiz.started;
		atQuiz = StartersQuiz.atQuiz;
		permission = StartersQuiz.permission;
		economy = StartersQuiz.economy;
		
		qConf = plugin.getQConf();
		tagChat = StartersQuiz.tagChat;
		lang = plugin.getLangHandler();
		
		String quiz = atQuiz.get(player);
		finished.put(player, true);
		pConf.get(player).set(quiz + ".Finished", finished.get(player).booleanValue());
		started.put(player, false);
		pConf.get(player).set(quiz + ".Started", started.get(player).booleanValue());
		
		//Promoting player to group
		if(qConf.get(quiz).isSet("PromoteToGroup")) {
			// The primary group is removed before the configured group is added, so the new group
			// replaces it rather than joining it.
			permission.playerRemoveGroup(player, permission.getPrimaryGroup(player));
			permission.playerAddGroup(player, qConf.get(quiz).getString("PromoteToGroup"));
		}
		//Removing players permissions if needed
		if(qConf.get(quiz).isSet("RemovePermissions")) {
			// Each listed permission is removed only if the player holds it; the player is shown
			// the count, each name, and a note for any permission not held.
			List<String> permissions = (List<String>) qConf.get(quiz).getList("RemovePermissions");
			player.sendMessage("Amnt of permissions: " + permissions.size());
			for(String p : permissions) {
				player.sendMessage(p);
				if(permission.has(player, p)) {
					permission.playerRemove(player, p);
				} else {
					player.sendMessage("Doesnt have the perm");
				}
			}
		}
		//Give the player needed permissions
		if(qConf.get(quiz).isSet("AddPermissions")) {
			List<String> permissions = (List<String>) qConf.get(quiz).getList("AddPermissions");
			for(String p : permissions) {
				permission.playerAdd(player, p);
			}
		}
		
		//Give the player reward
		if(qConf.get(quiz).isSet("RewardItem")) {
			ItemStack is; int amount; int item = 0; byte itemdata = 0;
			// RewardItem is read as <amount>x<id> or <amount>x<id>:<data>; for example 3x35:14
			// splits into amount 3, item 35 and data 14, while 3x35 leaves data 0.
			String[] reward = qConf.get(quiz).getString("RewardItem").split("x");
			amount = Integer.parseInt(reward[0]);
			if(reward[1].contains(":")) {
				String[] infoItem = reward[1].split(":");
				item = Integer.parseInt(infoItem[0]);
				itemdata = Byte.parseByte(infoItem[1]);
			} else {
				item = Integer.parseInt(reward[1]);
			}
			is = new ItemStack(item, amount, (short) 0, itemdata);
			player.getInventory().addItem(is);
		}
		
		player.sendMessage(tagChat + lang.getMessage("Passed"));
		pConf.get(player).save();
	}
	
	/**
	 * With attempts left, it sends Failed and starts the next attempt. After the last attempt it
	 * resets the count with a forced retry, stores a BannedTill time in milliseconds and kicks the
	 * player.
	 */
	public void failed(Player player) {
		atQuiz = StartersQuiz.atQuiz;
		conf = plugin.getConf();
		qConf = plugin.getQConf();
		pConf = plugin.getPConf();
		tagChat = StartersQuiz.tagChat;
		lang = plugin.getLangHandler();
		attempt = StartersQuiz.attempt;
		
		String quiz = atQuiz.get(player);
		
		String confBan;
		// The ban length comes from the quiz's TimeOfBan, then from the main config's, and
		// otherwise defaults to 5m.
		if(qConf.get(quiz).isSet("TimeOfBan")) {
			confBan = qConf.get(quiz).getString("TimeOfBan");
		} else if(conf.isSet("TimeOfBan")) {
			confBan = conf.getString("TimeOfBan");
		} else {
			confBan = "5m";
		}
		
		int maxAttempts = qConf.get(quiz).getInt("MaxAttempts", 3);
		int nrAttempt = attempt.get(player);
		
		Date curDate = new Date();
		long curTime = curDate.getTime();
		
		long banTime;
		
		// Retry is only reached while attempts remain and reads the same count and limit, so its
		// own limit check always lets it through.
		if(nrAttempt < maxAttempts) {
			player.sendMessage(tagChat + lang.getMessage("Failed"));
			retry(player, false);
		} else {
			// The unit letter is replaced by "000" to get milliseconds
			if(confBan.contains("s")) {
				// Units are tried in the order s, m, h, d, w, and the resulting seconds figure is
				// scaled up: 5m becomes 5000, times 60, giving 300000 ms. A value with no known
				// letter gets 30000 ms.
				banTime = Integer.parseInt(confBan.replace("s", "000"));
			} else if(confBan.contains("m")) {
				banTime = Integer.parseInt(confBan.replace("m", "000"))*60L;
			} else if(confBan.contains("h")) {
				banTime = Integer.parseInt(confBan.replace("h", "000"))*3600L;
			} else if(confBan.contains("d")) {
				banTime = Integer.parseInt(confBan.replace("d", "000"))*86400L;
			} else if(confBan.contains("w")) {
				banTime = Integer.parseInt(confBan.replace("w", "000"))*604800L;
			} else {
				banTime = 30*1000;
			}
			// The forced retry clears replies, resets attempts to 1 and saves. BannedTill is
			// stored at the root of the player config rather than under the quiz; it is written
			// afterwards and saved at the end of this method.
			retry(player, true);
			pConf.get(player).set("BannedTill", (curTime + banTime));
			player.kickPlayer("You have been banned for failing this quiz " + maxAttempts + " times.");
		}
		
		pConf.get(player).save();
	}

}
