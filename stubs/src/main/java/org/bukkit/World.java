/*
 * Stand-in for the game server API's World (not the real one): the one world all players stand in.
 */
package org.bukkit;

public class World {
}
