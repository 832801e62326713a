/*
 * Each test gets a fresh temp folder and a server that run() starts on first use, enabling the
 * plugin, since JUnit makes an instance per test method. Lines join Steve, give, click and craft
 * orbs and advance ticks, and the exact printed text is compared, so a stray message or printed
 * stack trace fails a test.
 */
package com.allero.orbofflight.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;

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
		// Started lazily, so a test can write config.yml before its first run() and onEnable will
		// read it.
		if (server == null) {
			server = new Server(new PrintStream(out, true, "UTF-8"));
			server.load(getClass().getClassLoader(), dir);
		}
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
	 * Duration carries its unit: orb(2, "§6Orb of flight", "1 §7Minute") ends in "§61 §7Minute,
	 * §cOnly works if not stacked]".
	 */
	private static String orb(int amount, String name, String duration) {
		return "Steve: slot 0: MAGMA_CREAM x" + amount + " " + name + " [§7Rightclick to use, §7Duration: §6" + duration
				+ ", §cOnly works if not stacked]\n";
	}

	private static final String NO_FLIGHT = "Steve: allowFlight=false flying=false\n";

	@Test
	void enableWritesDefaultsAndKeepsAdminEdit() throws Exception {
		File config = new File(dir, "OrbOfFlight/config.yml");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), "OOF:\n  orb:\n    name: '&bSky orb'\n".getBytes("UTF-8"));
		// The NO_FLIGHT line is stripped so only the orb is compared, named from the edited config
		// with & turned into §.
		assertEquals(orb(1, "§bSky orb", "5 §7Minutes"), run("join Steve", "Steve /oof 5", "Steve look").replace(NO_FLIGHT, ""));
		String yml = new String(Files.readAllBytes(config.toPath()), "UTF-8");
		// Saving kept the admin's name and added the defaults the file lacked beside it.
		assertTrue(yml.contains("name: '&bSky orb'") && yml.contains("- '&7Duration: &660 &7Minutes'") && yml.contains("NEN"), yml);
	}

	@Test
	void commandGivesOrbWithLore() throws Exception {
		assertEquals(orb(1, "§6Orb of flight", "5 §7Minutes") + NO_FLIGHT, run("join Steve", "Steve /oof 5", "Steve look"));
	}

	@Test
	void rightClickGivesFlightUntilTimerEndsIt() throws Exception {
		run("join Steve", "Steve /oof 5");
		assertEquals("Steve: allowFlight=true flying=true\n", run("Steve click RIGHT_CLICK_AIR", "Steve look"));
		assertEquals("Steve: §o§7You have only one minute left to fly!\nSteve: §o§7You have only ten seconds left to fly!\n"
				+ "Steve: allowFlight=true flying=true\n", run("tick 5980", "Steve look"));
		assertEquals(NO_FLIGHT, run("tick 20", "Steve look"));
	}

	@Test
	void offlinePlayersTimeEndsWithoutHarmToOthers() throws Exception {
		UUID offline = UUID.randomUUID();
		OOF.durationsInSecs.put(offline, 1);
		run("join Steve", "Steve /oof 5", "Steve click RIGHT_CLICK_AIR");
		// Bukkit.getPlayer gives null for this random UUID, and any exception in the timer would
		// be printed here and break the match.
		assertEquals("Steve: allowFlight=true flying=true\n", run("tick 1", "Steve look"));
		assertFalse(OOF.durationsInSecs.containsKey(offline));
	}

	@Test
	void timerTakesFlightFromPlayerWithoutOrb() throws Exception {
		run("join Steve");
		Bukkit.getPlayer("Steve").setAllowFlight(true);
		// Steve has no map entry, yet one tick takes away the flight set directly.
		assertEquals(NO_FLIGHT, run("tick 1", "Steve look"));
	}

	@Test
	void goldGridCraftsTheOneMinuteOrb() throws Exception {
		String out = run("join Steve", "Steve craft NETHER_STAR GOLD_BLOCK NETHER_STAR GOLD_BLOCK SLIME_BALL GOLD_BLOCK NETHER_STAR "
				+ "GOLD_BLOCK NETHER_STAR", "Steve /oof 1", "Steve look");
		// The crafted orb and the /oof 1 orb are similar, so they stack to x2.
		assertEquals(orb(2, "§6Orb of flight", "1 §7Minute") + NO_FLIGHT, out);
	}

	@Test
	void wrongCommandsGetTheirAnswer() throws Exception {
		// "5.0" gets the no-such-duration answer though "5" works, and a player argument brings
		// the usage.
		String out = run("join Steve", "Steve /oof 5.0", "Steve /oof", "Steve /oof 5 Steve");
		assertEquals("Steve: §cSorry, there is no OOF of that duration!\n"
				+ "Steve: §cIf you think this is an error, plase notify an administrator!\n"
				+ "Steve: §cIf you are an administrator, please check the configfile(OrbOfFlight) if the duration is not listed...\n"
				+ "Steve: /oof <duration>\nSteve: /oof <duration>\n", out);
	}

	@Test
	void emptyHandLeftClickOrStackGivesNoFlight() throws Exception {
		String out = run("join Steve", "Steve click RIGHT_CLICK_AIR", "Steve /oof 1", "Steve click LEFT_CLICK_AIR", "Steve /oof 1",
				"Steve click RIGHT_CLICK_BLOCK", "Steve look");
		// The right click on the x2 stack grants no flight, as the lore's not-stacked line says.
		assertEquals(orb(2, "§6Orb of flight", "1 §7Minute") + NO_FLIGHT, out);
	}
}
