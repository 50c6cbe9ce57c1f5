/*
 * Drives the plugin end to end through the stub server. Each test gets a fresh plugins folder and
 * a server whose player and console messages are captured as text. The test dispatches commands or
 * console lines, advances ticks, then compares the captured text. Alice is an op and Bob is not;
 * the stub grants every permission to ops and the console. output() reads and clears the buffer,
 * so each assertion sees only what was printed since the previous read.
 */
package fr.fenvelix.pq_delays;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	/**
	 * Ends in a line break so it matches both a printed message line and its line in config.yml.
	 */
	static final String NOACCESS = "§4Vous n'avez pas acces à cette commande\n";
	@TempDir
	Path plugins;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;
	Player alice, bob;

	@BeforeEach
	void start() throws Exception {
		// Autoflush and UTF-8 keep the § sign and accented letters intact in the captured bytes;
		// building the server also enables the plugin, which writes config.yml.
		server = new Server(plugins.toFile(), new PrintStream(out, true, UTF_8));
		alice = server.join("Alice");
		alice.setOp(true);
		bob = server.join("Bob");
	}

	String output() {
		String text = out.toString(UTF_8);
		out.reset();
		return text;
	}

	/**
	 * Builds the text a broadcast prints: each message goes to Alice, then Bob, in join order,
	 * then the console.
	 */
	String all(String... messages) {
		String text = "";
		for (String message : messages)
			text += "[Alice] " + message + "\n[Bob] " + message + "\n[Console] " + message + "\n";
		return text;
	}

	/**
	 * Twenty ticks count as one second, so seconds(5) runs 100 ticks.
	 */
	void seconds(int count) {
		for (int tick = 0; tick < count * 20; tick++)
			server.tick();
	}

	@Test
	void enableWritesMissingDefaultsAndKeepsChangedOnes() throws Exception {
		Path config = plugins.resolve("pq_delays/config.yml");
		String yml = Files.readString(config);
		assertTrue(yml.startsWith("players: {}") && yml.contains("noaccess: " + NOACCESS), yml);
		// Keeps only a changed noaccess; calling start again builds a new server on the same
		// folder, so the plugin must keep Non and add back the missing keys.
		Files.writeString(config, "lang:\n  noaccess: Non\n");
		start();
		server.dispatch(bob, "delayreset");
		assertEquals("[Bob] Non\n", output());
		assertTrue(Files.readString(config).contains("delayview: '§2Temps restant : '"));
	}

	@Test
	void helpGoesToAnyone() {
		server.dispatch(bob, "pq_delays");
		assertEquals("[Bob] Commandes global: delayset*, delayreset°\n[Bob] Commandes privé: delayon, delayview, delayoff\n", output());
	}

	@Test
	void delaysetCountsDownToEveryoneAndRestarts() {
		server.dispatch(alice, "delayset x");
		// Drops whatever delayset x printed; only the later countdowns are checked.
		output();
		server.dispatch(alice, "delayset 20");
		seconds(5);
		assertEquals(all("§2Temps restant : 20", "15"), output());
		seconds(6);
		// With no argument, delayset restarts at 10 seconds, and nothing of the replaced countdown
		// shows up afterwards.
		server.dispatch(alice, "delayset");
		seconds(5);
		assertEquals(all("§2Temps restant : 10", "5"), output());
		seconds(5);
		// The final five seconds are announced one by one, ending with the elapsed message.
		assertEquals(all("4", "3", "2", "1", "Temps écoulé"), output());
	}

	@Test
	void delayresetStopsTheCountdown() {
		server.dispatch(alice, "delayset 5");
		server.dispatch(alice, "delayreset");
		// Six seconds outlast the 5-second countdown, so any leftover announcement would appear
		// after the cancel message.
		seconds(6);
		assertEquals(all("§2Temps restant : 5", "§6Temps restant : Annulé"), output());
	}

	@Test
	void delayonWarnsThatPlayerAlone() throws Exception {
		server.dispatch(bob, "delayon x");
		server.dispatch(alice, "delayon 5");
		// Alice leaves the players map with her 5-second alarm set, yet no [Alice] line may appear
		// afterwards.
		server.type("quit Alice");
		output();
		server.dispatch(bob, "delayon 20");
		seconds(20);
		assertEquals("[Bob] §2Alarme : dans 20 secondes\n[Bob] (15)\n[Bob] (5)\n[Bob] (4)\n[Bob] (3)\n[Bob] (2)\n[Bob] (1)\n[Bob] (BIP BIP BIP)\n", output());
	}

	@Test
	void delayviewTellsTheRemainingSeconds() {
		server.dispatch(bob, "delayview");
		// With no argument, delayon sets 10 seconds; three seconds later 7 remain.
		server.dispatch(bob, "delayon");
		seconds(3);
		server.dispatch(bob, "delayview");
		assertEquals("[Bob] §6Alarme : Aucune\n[Bob] §2Alarme : dans 10 secondes\n[Bob] §2Alarme : dans 7 secondes\n", output());
	}

	@Test
	void delayoffCancelsTheAlarm() {
		server.dispatch(bob, "delayon 3");
		server.dispatch(bob, "delayoff");
		seconds(3);
		assertEquals("[Bob] §2Alarme : dans 3 secondes\n[Bob] §6Alarme : Annulé\n", output());
	}

	@Test
	void delaytotalTellsThePlayTime() {
		server.dispatch(alice, "delaytotal");
		assertEquals("[Alice] Peu de temps\n", output());
	}

	@Test
	void playTimeGrowsByFiveMinutesAndIsSaved() throws Exception {
		assertEquals(0, ((Main) server.plugin).getConfig().get("players." + alice.getUniqueId()));
		// 301 seconds pass the five-minute mark, by which time the count must be saved to
		// config.yml.
		seconds(301);
		assertTrue(Files.readString(plugins.resolve("pq_delays/config.yml")).contains(alice.getUniqueId() + ": 5"));
		// Rejoining makes a new Player with the same name-based UUID, so the saved 5 minutes must
		// be read back, not reset.
		server.join("Alice");
		server.dispatch(alice, "delaytotal");
		assertEquals("[Alice] 5 minutes.\n", output());
	}

	@Test
	void convSjhmWritesFrench() {
		Main main = (Main) server.plugin;
		// Values are minutes: 125 is 2 h and 5 min, 1565 is one day (1440) plus 125, and 40320 is
		// four weeks (28 × 1440).
		long[] values = { 1, 120, 125, 1440, 1445, 1560, 1565, 2880, 40320 };
		String[] texts = { "1 minute.", "2 heures.", "2 h et 5 minutes.", "1 jour.", "1 j et 5 minutes.",
				"1 j et 2 heures.", "1 j, 2 h et 5 minutes.", "2 jours.", "Plus de 4 semaines." };
		for (int i = 0; i < values.length; i++)
			assertEquals(texts[i], main.conv_sjhm(values[i]));
	}

	@Test
	void refusalsGoToTheSenderAlone() throws Exception {
		// Bob is no op, so the global commands refuse him; the console holds every permission in
		// the stub, yet the private commands still refuse it.
		server.dispatch(bob, "delayset 3");
		server.dispatch(bob, "delayreset");
		for (String command : new String[] { "delayon 4", "delayview", "delayoff" })
			server.type(command);
		assertEquals("[Bob] " + NOACCESS + "[Bob] " + NOACCESS + ("[Console] " + NOACCESS).repeat(3), output());
	}
}
