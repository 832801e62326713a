/*
 * JUnit makes a new instance per test method, so each test gets its own temp folder and a server
 * that run() creates on first use, which also enables the plugin. Tests compare exactly what the
 * console lines print, so any extra message or printed stack trace fails them.
 */
package com.allero.orbofflight.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Loads the plug-in through the stand-in server, as from its jar, and types console lines.
class OOFTest {
	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	// What the lines print.
	private String run(String... lines) throws Exception {
		// Its constructor points the static Bukkit at this server, which stopTakesFlight reads
		// through Bukkit.getPlayer.
		if (server == null) {
			server = new Server(new PrintStream(out, true, "UTF-8"));
			server.load(getClass().getClassLoader(), dir);
		}
		// So each call returns only what its own lines print, not the output of earlier setup
		// calls.
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString("UTF-8");
	}

	@AfterEach
	void endFlights() {
		OOF.durationsInSecs.clear();
	}

	/**
	 * Mirrors the look line: type, amount, display name, then the lore list; minutes goes in as
	 * written, so "5.0" stays "5.0".
	 */
	private static String orb(String player, int slot, int amount, String minutes) {
		return player + ": slot " + slot + ": MAGMA_CREAM x" + amount + " §6Orb of flight [§7Rightclick to use, §7Duration: §6"
				+ minutes + " §7Minutes]\n";
	}

	private static final String NO_FLIGHT = "Steve: allowFlight=false flying=false\n";

	@Test
	void enableWritesConfigWithLore() throws Exception {
		// With no lines, loading alone enables the plugin and writes config.yml.
		run();
		String yml = new String(Files.readAllBytes(new File(dir, "OrbOfFlight/config.yml").toPath()), "UTF-8");
		assertTrue(yml.contains("- 60.0") && yml.contains("'&7Duration: &660.0 &7Minutes'") && yml.contains("NEN"), yml);
	}

	@Test
	void commandGivesOrbToSenderOrNamedPlayer() throws Exception {
		// Steve's "5" for Alex still prints 5.0, so durations match by value, not text; each orb
		// lands in its holder's slot 0.
		String out = run("join Steve", "join Alex", "Steve /oof 5.0", "Steve /oof 5 Alex", "Steve look", "Alex look");
		assertEquals(orb("Steve", 0, 1, "5.0") + NO_FLIGHT + orb("Alex", 0, 1, "5.0") + "Alex: allowFlight=false flying=false\n", out);
	}

	@Test
	void oneMinuteOrbGivesSixtySecondsOfFlight() throws Exception {
		// 1180 + 20 = 1200 ticks, sixty seconds at twenty ticks each: flight still holds at 1180
		// and is gone at 1200.
		run("join Steve", "Steve /oof 1", "Steve click RIGHT_CLICK_BLOCK");
		assertEquals("Steve: §o§7You have only ten seconds left to fly!\nSteve: allowFlight=true flying=false\n",
				run("tick 1180", "Steve look"));
		assertEquals(NO_FLIGHT, run("tick 20", "Steve look"));
	}

	@Test
	void emeraldGridCraftsTheSixtyMinuteOrb() throws Exception {
		// The crafted 60.0 orb and the /oof 60.0 orb are similar, so they stack as x2; the 1.0 orb
		// differs in lore and takes slot 1.
		String out = run("join Steve", "Steve craft NETHER_STAR EMERALD_BLOCK NETHER_STAR EMERALD_BLOCK SLIME_BALL EMERALD_BLOCK "
				+ "NETHER_STAR EMERALD_BLOCK NETHER_STAR", "Steve /oof 60.0", "Steve /oof 1.0", "Steve look");
		assertEquals(orb("Steve", 0, 2, "60.0") + orb("Steve", 1, 1, "1.0") + NO_FLIGHT, out);
	}

	@Test
	void stopTakesFlight() throws Exception {
		// Only one second of sixty has passed, so it is onDisable, not the timer, that takes the
		// flight.
		run("join Steve", "Steve /oof 1.0", "Steve click RIGHT_CLICK_AIR", "tick 20", "stop");
		assertFalse(Bukkit.getPlayer("Steve").getAllowFlight());
	}

	@Test
	void wrongCommandsGetTheirAnswer() throws Exception {
		// A non-number, no argument, three arguments and an unknown player each get their own
		// answer, in that order.
		String out = run("join Steve", "Steve /oof x", "Steve /oof", "Steve /oof 1.0 Steve x", "Steve /oof 1.0 Bob");
		assertEquals("Steve: §cSorry, there is no OOF of that duration!\n"
				+ "Steve: §cIf you think this is an error, plase notify an administrator!\n"
				+ "Steve: §cIf you are an administrator, please check the configfile(OrbOfFlight) if the duration is not listed...\n"
				+ "Steve: /oof <duration> [player]\nSteve: /oof <duration> [player]\nSteve: §cThat player is not online!\n", out);
	}

	@Test
	void emptyHandOrLeftClickGivesNoFlight() throws Exception {
		String out = run("join Steve", "Steve click RIGHT_CLICK_AIR", "Steve /oof 1.0", "Steve click LEFT_CLICK_AIR", "tick 1", "Steve look");
		assertEquals(orb("Steve", 0, 1, "1.0") + NO_FLIGHT, out);
	}
}
