// Stand-in for a Bukkit server (not Spigot or Paper): loads the plugin of plugin.yml, runs its console.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private record Task(Runnable run, long start, long period) {
	}

	final Map<String, Player> players = new LinkedHashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private final PrintStream out;
	private final CommandSender console;
	private final Map<?, ?> commands;
	public final JavaPlugin plugin;
	private long ticks;

	public Server(File pluginsFolder, PrintStream out) throws Exception {
		this.out = out;
		console = new CommandSender("Console", true, out);
		Bukkit.server = this;
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<?, ?>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
	}

	/**
	 * The plugin is ignored; Bukkit throws if it is not enabled.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/**
	 * Returns nothing and ignores the plugin, unlike Bukkit, which returns a task id.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable run, long delay, long period) {
		tasks.add(new Task(run, ticks + delay, period));
	}

	public void tick() {
		ticks++;
		for (Task task : tasks)
			if (ticks >= task.start && (ticks - task.start) % task.period == 0)
				task.run.run();
	}

	public Player join(String name) throws Exception {
		Player player = new Player(name, out);
		players.put(name, player);
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == PlayerJoinEvent.class)
					method.invoke(listener, new PlayerJoinEvent(player));
		return player;
	}

	public Player getPlayer(UUID uuid) {
		return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
	}

	public void broadcastMessage(String message) {
		players.values().forEach(player -> player.sendMessage(message));
		console.sendMessage(message);
	}

	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		if (!commands.containsKey(words[0])) {
			sender.sendMessage("Unknown command");
			return;
		}
		try {
			// The boolean result is ignored; Bukkit sends the command's usage text from plugin.yml
			// when onCommand returns false.
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			sender.sendMessage("Error: " + e);
		}
	}

	// a console line, as in the README
	public void type(String line) throws Exception {
		String[] words = line.split(" ", 2);
		if (words[0].equals("join"))
			join(words[1]);
		else if (words[0].equals("quit"))
			players.remove(words[1]);
		else if (words[0].equals("op"))
			players.get(words[1]).setOp(true);
		else if (words.length > 1 && words[1].startsWith("/"))
			dispatch(players.get(words[0]), words[1].substring(1));
		else
			dispatch(console, line);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		System.out.println();
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			while (in.hasNextLine())
				lines.add(in.nextLine());
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			try {
				for (String line; (line = lines.poll()) != null;) {
					if (line.equals("stop"))
						return;
					server.type(line);
				}
				server.tick();
			} catch (Exception e) {
				System.out.println(e);
			}
			Thread.sleep(50);
		}
	}
}
