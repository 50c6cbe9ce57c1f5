// Stand-in for the Bukkit API: the console or a player; ops hold all permissions.
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {
	protected final String name;
	private final PrintStream out;
	private boolean op;

	public CommandSender(String name, boolean op, PrintStream out) {
		this.name = name;
		this.op = op;
		this.out = out;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	/**
	 * Any permission follows op here; Bukkit also honours permission defaults.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean value) {
		op = value;
	}
}
