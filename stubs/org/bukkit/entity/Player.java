// Stand-in for the Bukkit API: a player, with an offline-mode UUID.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	public Player(String name, PrintStream out) {
		super(name, false, out);
	}

	public UUID getUniqueId() {
		// Always the offline-mode UUID here.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
}
