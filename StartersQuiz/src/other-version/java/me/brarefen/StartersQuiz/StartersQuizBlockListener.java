/*
 * Cancels block breaking and placing for players whose entry in the shared finished map is false,
 * and tells them to finish the quiz first. The constructor takes the maps and permission handler
 * from StartersQuiz's static fields. It therefore reads the state that the player listener's join
 * handler writes, and must be created after those fields are set.
 */
package me.brarefen.StartersQuiz;

import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;

public class StartersQuizBlockListener extends BlockListener {
    @SuppressWarnings("unused")
	private StartersQuiz plugin;
    Permission permission;
    public final Map<Player,Boolean> finished;
    public final Map<Player,Integer> atQ;
    public final Map<Player,Integer> attempt;

    public StartersQuizBlockListener(StartersQuiz instance) {
        plugin = instance;
        permission = StartersQuiz.permission;
        finished = StartersQuiz.finished;
        atQ = StartersQuiz.atQ;
        attempt = StartersQuiz.attempt;
    }
    
    @Override
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
		// The break is cancelled whenever finished holds false for the player. The map must
		// already have an entry for the player, which onPlayerJoin puts, because unboxing a
		// missing value throws.
		if((!finished.get(player)) || ((!permission.has(w, player.getName(), "sq.exclude")) & !finished.get(player))){
			event.setCancelled(true);
			player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "You must first finish the startersquiz!");
		}
    }
    
    @Override
	public void onBlockPlace(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		Location loc = player.getLocation();
		World w = loc.getWorld();
		if((!finished.get(player)) || ((!permission.has(w, player.getName(), "sq.exclude")) & !finished.get(player))){
			event.setCancelled(true);
			player.sendMessage(ChatColor.AQUA + "*StartersQuiz* " + ChatColor.GOLD + "You must first finish the startersquiz!");
		}
    } 
}
