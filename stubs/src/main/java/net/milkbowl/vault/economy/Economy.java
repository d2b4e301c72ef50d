/*
 * Stand-in for the Vault plug-in's Economy service (not the real one): the plug-in only holds a
 * field of this type.
 */
package net.milkbowl.vault.economy;

public interface Economy {
}
