/*
 * Stand-in for the Vault plug-in's Chat service (not the real one): the plug-in only holds a
 * field of this type.
 */
package net.milkbowl.vault.chat;

public interface Chat {
}
