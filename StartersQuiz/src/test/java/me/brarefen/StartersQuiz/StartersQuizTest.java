/*
 * Drives the plug-in end to end. Each case writes Questions.yml and config.yml into a fresh
 * temporary server folder, loads the plug-in on a new Server from the class path and has the
 * player alice join. Commands go through dispatchCommand, and other actions through act, which
 * returns true when the plug-in blocked the action. Results are read from alice's message list and
 * from the YAML files on disk. restart builds a new Server on the same folder, so only what was
 * saved survives it.
 */
package me.brarefen.StartersQuiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the plug-in from the class path in the stand-in server, as a player would use it.
 */
public class StartersQuizTest {
	/**
	 * Three questions whose right answers are A, B and A. MaxAttempts 2 allows one failed attempt
	 * before the second fail bans, and TimeOfBan 30s sets that ban's length.
	 */
	private static final String QUIZ = "nrOfQuestions: 3\nPercentageToPass: 67\nMaxAttempts: 2\nTimeOfBan: 30s\n"
			+ "PromoteToGroup: Members\nAddPermissions: [build.place]\nRemovePermissions: [quiz.newbie]\nRewardItem: 3x35:14\n"
			+ "Quiz:\n  1: {Question: 'What is 1+1?', Answers: [A. 2, B. 3], Answer: A}\n"
			+ "  2: {Question: 'Sky colour?', Answers: [A. Red, B. Blue], Answer: B}\n"
			+ "  3: {Question: 'Grass?', Answers: [A. Green, B. Pink], Answer: A}\n";
	/**
	 * The message expected once for each action the quiz blocks.
	 */
	private static final String BLOCKED = "*StartersQuiz* You must first finish the startersquiz!";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File data;
	private Server server;

	/** A new server folder with the given Questions.yml and config.yml (null: none), and alice online. */
	private Player start(String quiz, String config) throws Exception {
		// newFolder gives a new root on each call, so repeated start calls in one case never share
		// files.
		data = new File(folder.newFolder(), "plugins/StartersQuiz");
		data.mkdirs();
		for (String[] file : new String[][] { { "Questions.yml", quiz }, { "config.yml", config } }) {
			// A null content writes nothing, which leaves the plug-in to create its defaults.
			if (file[1] != null) {
				Files.write(new File(data, file[0]).toPath(), file[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return restart();
	}

	/** A new server on the same folder, with alice joining. */
	private Player restart() throws Exception {
		// The root is two levels above the data folder, which undoes plugins/StartersQuiz.
		server = new Server(data.getParentFile().getParentFile());
		server.load(getClass().getClassLoader());
		return server.join("alice");
	}

	private YamlConfiguration file(String name) {
		// Reads the file fresh from disk on each call, so it sees what the plug-in last saved.
		return YamlConfiguration.loadConfiguration(new File(data, name));
	}

	private void setConfig(String path, Object value) throws Exception {
		// Rewrites config.yml on disk while the server keeps running.
		YamlConfiguration config = file("config.yml");
		config.set(path, value);
		config.save(new File(data, "config.yml"));
	}

	private void type(Player player, String... lines) {
		for (String line : lines) {
			server.dispatchCommand(player, line);
		}
	}

	private String last(Player player) {
		// Throws IndexOutOfBoundsException when the player has no messages.
		return player.getMessages().get(player.getMessages().size() - 1);
	}

	private Permission permission() {
		return server.getServicesManager().getRegistration(Permission.class).getProvider();
	}

	@Test
	public void enableWritesDefaultFilesThatTheQuizPlays() throws Exception {
		Player alice = start(null, null);
		// Only defaults exist here: TimeOfBan 5m and PercentageToPass 100, with en.yml written as
		// well.
		assertEquals("5m", file("config.yml").getString("TimeOfBan"));
		assertEquals(100, file("Questions.yml").getInt("PercentageToPass"));
		assertTrue(new File(data, "en.yml").exists());
		// Lowercase a passes the default quiz in one answer, so matching ignores case and that
		// quiz ends after a single answer.
		type(alice, "sqstart", "sqanswer a");
		assertEquals("*StartersQuiz* Congratulations, you passed the test!", last(alice));
	}

	@Test
	public void firstJoinWelcomes() throws Exception {
		assertTrue(start(QUIZ, null).getMessages().contains("*StartersQuiz* Welcome to the server!"));
	}

	@Test
	public void helpPageNamesChatAnswersOnlyWhenOn() throws Exception {
		String chatLine = "You can also answer the question without the command. Just enter the answer.";
		Player alice = start(QUIZ, null);
		type(alice, "sq");
		assertTrue(alice.getMessages().contains("/sqretry Start a new attempt."));
		assertFalse(alice.getMessages().contains(chatLine));
		// start builds a new server, so alice has to be fetched again by name from it.
		type(start(QUIZ, "answerOnChat: true\n"), "sqhelp");
		assertTrue(server.getPlayer("alice").getMessages().contains(chatLine));
		List<String> console = new ArrayList<String>();
		// A sender that is not a player, written as a lambda. Everything sent to it lands in
		// console.
		server.dispatchCommand(console::add, "sq");
		assertEquals(Arrays.asList(StartersQuiz.tagChat + "Only a player can use this command."), console);
	}

	@Test
	public void withoutAPermissionServiceThePlugInDisablesItself() throws Exception {
		server = new Server(folder.newFolder());
		// With no provider and a cleared static field, the plug-in has no permission service. act
		// then returns false, showing that nothing is blocked.
		server.getServicesManager().register(Permission.class, null);
		StartersQuiz.permission = null;
		server.load(getClass().getClassLoader());
		assertFalse(server.act(server.join("alice"), "say", "hi"));
	}

	@Test
	public void startIsSavedAndQuestionShown() throws Exception {
		Player alice = start(QUIZ, null);
		type(alice, "sqstart");
		assertEquals("*StartersQuiz* You started the quiz, good luck!", last(alice));
		// The start flag is stored under Questions, not at the top level of the record.
		assertTrue(file("Players.yml").getBoolean("Players.alice.Questions.Started", false));
		alice.getMessages().clear();
		type(alice, "sqquestion");
		// The question line carries the chat tag, and the answer lines do not.
		assertEquals(Arrays.asList("*StartersQuiz* What is 1+1?", "A. 2", "B. 3"), alice.getMessages());
	}

	@Test
	public void twoOfThreeRightPassesWithRewards() throws Exception {
		Player alice = start(QUIZ, null);
		permission().playerAdd(alice, "quiz.newbie");
		// sqanswer with no argument is refused and does not advance the question.
		type(alice, "sqstart", "sqanswer");
		assertEquals("*StartersQuiz* You must give an answer to the question!", last(alice));
		type(alice, "sqanswer A", "sqanswer b");
		// Two answers in, the last three lines are question 3 and its two answers.
		assertEquals("*StartersQuiz* Grass?", alice.getMessages().get(alice.getMessages().size() - 3));
		// B is wrong for question 3, which leaves 2 of 3 right, and the case expects that to pass
		// at PercentageToPass 67.
		type(alice, "sqanswer B");
		assertEquals("*StartersQuiz* Congratulations, you passed the test!", last(alice));
		// Rewards: Members replaces default as the only group, build.place is added, quiz.newbie
		// is removed and the RewardItem is given.
		assertEquals(Arrays.asList("Members"), permission().groupsOf(alice));
		assertTrue(permission().has(alice, "build.place"));
		assertFalse(permission().has(alice, "quiz.newbie"));
		assertEquals("[3 x 35:14]", alice.getInventory().getItems().toString());
		// Once the quiz is finished, chat is no longer blocked, and each quiz command is refused.
		assertFalse(server.act(alice, "say", "hi"));
		for (String command : new String[] { "sqstart", "sqanswer A", "sqretry" }) {
			type(alice, command);
			assertEquals("*StartersQuiz* There is no need for you to use that command!", last(alice));
		}
	}

	@Test
	public void oneOfThreeRightFailsIntoANewAttempt() throws Exception {
		Player alice = start(QUIZ, null);
		// Only the first answer is right, so 1 of 3 fails the attempt and attempt 2 starts at
		// once.
		type(alice, "sqstart", "sqanswer A", "sqanswer A", "sqanswer B");
		List<String> messages = alice.getMessages();
		assertEquals("*StartersQuiz* You did not pass the test!", messages.get(messages.size() - 2));
		assertEquals("*StartersQuiz* Starting a new attempt.", last(alice));
		assertEquals(2, file("Players.yml").getInt("Players.alice.Questions.Attempt"));
		type(alice, "sqquestion");
		// messages is alice's live list, so it already holds the question followed by its two
		// answer lines.
		assertEquals("*StartersQuiz* What is 1+1?", messages.get(messages.size() - 3));
	}

	@Test
	public void lastFailBansUntilTheBanEnds() throws Exception {
		Player alice = start(QUIZ, null);
		// Two attempts of B, A, B, with none right. The second fail reaches MaxAttempts 2 and bans
		// for 30s.
		type(alice, "sqstart", "sqanswer B", "sqanswer A", "sqanswer B", "sqanswer B", "sqanswer A", "sqanswer B");
		assertEquals("You have been banned for failing this quiz 2 times.", last(alice));
		// The ban kicks alice, so the server no longer finds her online.
		assertEquals(null, server.getPlayer("alice"));
		Player again = server.join("alice");
		// Some of the 30 seconds have passed, which leaves 20 to 29.
		assertTrue(last(again).matches("You are still banned for 2\\d seconds!"));
		YamlConfiguration players = file("Players.yml");
		// A BannedTill of 1 ms after the epoch lies in the past, so the ban is over at the next
		// join.
		players.set("Players.alice.BannedTill", 1);
		players.save(new File(data, "Players.yml"));
		again = restart();
		assertEquals("Use '/sqquestion' to view your current question.", last(again));
		type(again, "sqquestion");
		// B. 3 is the last line of question 1, so the unbanned player starts again at question 1.
		assertEquals("B. 3", last(again));
	}

	@Test
	public void retryUpToMaxAttempts() throws Exception {
		Player alice = start(QUIZ, null);
		// With MaxAttempts 2, the first retry starts attempt 2 and the second is refused.
		type(alice, "sqstart", "sqretry");
		assertEquals("*StartersQuiz* Starting a new attempt.", last(alice));
		type(alice, "sqretry");
		assertEquals("*StartersQuiz* You may not try again!", last(alice));
	}

	@Test
	public void actionsAreBlockedOnlyDuringTheQuizAndWhileTheirToggleIsOn() throws Exception {
		// Each pair is the action passed to act and its toggle under Block. in config.yml.
		String[][] actions = { { "say", "Chatting" }, { "break", "Block-Breaking" }, { "place", "Block-Placing" },
				{ "interact", "Interaction" }, { "pickup", "Picking-Up" }, { "drop", "Dropping" } };
		Player alice = start(QUIZ, null);
		for (String[] action : actions) {
			// Before sqstart, nothing is blocked.
			assertFalse(action[0], server.act(alice, action[0], "hi"));
		}
		type(alice, "sqstart");
		for (String[] action : actions) {
			alice.getMessages().clear();
			assertTrue(action[0], server.act(alice, action[0], "hi"));
			assertEquals(Arrays.asList(BLOCKED), alice.getMessages());
			// Only the file on disk changes, yet the next act already obeys it, so the toggle is
			// read on each action.
			setConfig("Block." + action[1], false);
			assertFalse(action[0], server.act(alice, action[0], "hi"));
		}
	}

	@Test
	public void chatIsTheAnswerWithAnswerOnChat() throws Exception {
		Player alice = start(QUIZ, null);
		setConfig("answerOnChat", true);
		type(alice, "sqstart");
		// The chat line A is taken as the answer and cancelled. One answer is stored as a list,
		// and question 2 is shown.
		assertTrue(server.act(alice, "say", "A"));
		assertEquals(1, file("Players.yml").getList("Players.alice.Questions.Answers").size());
		assertEquals("B. Blue", last(alice));
	}

	@Test
	public void reminderEveryQuestionsEveryXsec() throws Exception {
		// 10 seconds are 200 ticks at Bukkit's 20 ticks a second. The reminder runs after one tick
		// and then every 200 ticks.
		Player alice = start(QUIZ, "QuestionsEveryXsec: 10\n");
		type(alice, "sqstart");
		alice.getMessages().clear();
		server.getScheduler().runTicks(1);
		assertEquals("B. 3", last(alice));
		alice.getMessages().clear();
		server.getScheduler().runTicks(199);
		assertTrue(alice.getMessages().isEmpty());
		server.getScheduler().runTicks(1);
		assertEquals("*StartersQuiz* What is 1+1?", alice.getMessages().get(0));
	}

	@Test
	public void excludedPlayerHasNoQuiz() throws Exception {
		Player alice = start(QUIZ, null);
		// Granting sq.exclude before sqstart refuses the start and leaves breaking unblocked.
		permission().playerAdd(alice, "sq.exclude");
		type(alice, "sqstart");
		assertEquals("*StartersQuiz* There is no need for you to use that command!", last(alice));
		assertFalse(server.act(alice, "break", ""));
	}

	@Test
	public void returningPlayerResumesAtTheirQuestion() throws Exception {
		Player alice = start(QUIZ, null);
		type(alice, "sqstart", "sqanswer A");
		// Quitting after one answer and restarting checks that progress comes back from
		// Players.yml.
		server.quit(alice);
		alice = restart();
		assertEquals("*StartersQuiz* You haven't finished the startersquiz yet.", alice.getMessages().get(0));
		// The returning player is blocked again and resumes at question 2.
		assertTrue(server.act(alice, "say", "hi"));
		type(alice, "sqquestion");
		assertEquals("B. Blue", last(alice));
	}

	@Test
	public void timeOfBanUnitsAndTheBanMessage() throws Exception {
		// Each case gives TimeOfBan, the expected ban length in ms and the remaining time shown on
		// rejoining. 2m is 120000 ms and shows 1 minutes, because the part minute is dropped. 1h
		// shows 59 minutes. A bare 7 is expected to give 30000, a 30-second ban.
		String[][] cases = { { "2m", "120000", "1 minutes" }, { "1h", "3600000", "59 minutes" }, { "7", "30000", "29 seconds" } };
		for (String[] ban : cases) {
			// MaxAttempts 1 makes the first failed attempt ban.
			Player alice = start(QUIZ.replace("MaxAttempts: 2", "MaxAttempts: 1").replace("30s", ban[0]), null);
			type(alice, "sqstart", "sqanswer B", "sqanswer A", "sqanswer B");
			long left = file("Players.yml").getLong("Players.alice.BannedTill", 0) - System.currentTimeMillis();
			// The remaining time must lie within the 5 seconds below the expected length.
			assertTrue(ban[0], left <= Long.parseLong(ban[1]) && left > Long.parseLong(ban[1]) - 5000);
			assertEquals("You are still banned for " + ban[2] + "!", last(server.join("alice")));
		}
	}
}
