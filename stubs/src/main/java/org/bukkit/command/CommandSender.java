// Stand-in for Bukkit 1.12's CommandSender.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
	boolean isOp();
	boolean hasPermission(String name);
}
