/*
 * The stand-in server's console (not the real server): starts the server in the current folder
 * with the plug-in jar named as the first argument, then reads one action a line from standard
 * input until "stop" or the end of the input:
 *   join <player> | quit <player> | perm <player> <node> | wait <seconds> | stop
 *   <player> /<command> [args] | <player> say <text> | <player> break|place|interact|pickup|drop
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class Console {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server(new File("."));
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Console.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				run(server, line.trim());
			} catch (RuntimeException e) {
				e.printStackTrace(System.out);
			}
		}
		server.stop();
	}

	private static void run(Server server, String line) {
		String[] words = line.split(" +", 3);
		if (line.isEmpty()) {
			return;
		} else if (words[0].equals("join") && words.length == 2) {
			if (server.getPlayer(words[1]) == null) {
				server.join(words[1]);
			} else {
				System.out.println(words[1] + " is online already");
			}
		} else if (words[0].equals("wait") && words.length == 2) {
			server.getScheduler().runTicks(Long.parseLong(words[1]) * 20);
		} else if (words.length > 1 && (words[0].equals("quit") || words[0].equals("perm"))) {
			Player player = online(server, words[1]);
			if (player != null && words[0].equals("quit")) {
				server.quit(player);
			} else if (player != null && words.length == 3) {
				server.getServicesManager().getRegistration(Permission.class).getProvider().playerAdd(player, words[2]);
			}
		} else if (words.length > 1) {
			Player player = online(server, words[0]);
			String rest = line.substring(words[0].length()).trim();
			if (player != null && rest.startsWith("/")) {
				server.dispatchCommand(player, rest.substring(1));
			} else if (player != null) {
				boolean cancelled = server.act(player, words[1], words.length == 3 ? words[2] : "");
				System.out.println(words[0] + " " + words[1] + (cancelled ? ": cancelled" : ": went through"));
			}
		} else {
			System.out.println("Unknown line: " + line);
		}
	}

	private static Player online(Server server, String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			System.out.println(name + " is not online");
		}
		return player;
	}
}
