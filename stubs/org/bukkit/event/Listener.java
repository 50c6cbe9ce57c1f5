// Stand-in for the Bukkit API: only what Main calls.
package org.bukkit.event;

public interface Listener {
}
