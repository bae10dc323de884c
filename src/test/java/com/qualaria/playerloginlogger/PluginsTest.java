package com.qualaria.playerloginlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.qualaria.bukkitstandin.ConsoleServer;

// Runs both plug-ins through the stand-in server, loaded through their shipped plugin.yml files.
public class PluginsTest {
	// Far from the machine's zone, so a time in the wrong zone shows.
	private static final String ZONE = "Pacific/Kiritimati";
	/**
	 * Zone for the main plug-in's expected file names and times; no test writes it anywhere, so
	 * that plug-in is expected to pick it on its own.
	 */
	private static final String MAIN_ZONE = "US/Mountain";

	/**
	 * A new folder for each test, so every test begins with no plug-in files and the first enable
	 * runs as on a fresh server.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ConsoleServer server;

	private void start(String descriptor) throws Exception {
		// Autoflush makes each println reach out at once, so send sees it before returning.
		server = new ConsoleServer(folder.getRoot(), new PrintStream(out, true));
		server.load(PluginsTest.class.getResource(descriptor));
	}

	// Returns what the lines printed to the console and to players.
	private String send(String... lines) throws Exception {
		// Dropping earlier output limits the result to these lines alone, not the enable messages
		// or a previous send.
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString();
	}

	private Path file(String path) {
		return folder.getRoot().toPath().resolve("plugins/" + path);
	}

	// The file's lines, seconds written as "ss".
	private List<String> read(String path) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(file(path))) {
			// A trailing colon and two digits become :ss, so 12:05:37 reads 12:05:ss and matches
			// at(); the ** instruction lines and blank lines stay as they are.
			lines.add(line.replaceAll(":\\d\\d$", ":ss"));
		}
		return lines;
	}

	private static String now(String pattern, String zone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone(zone));
		return format.format(new Date());
	}

	private static String today(String zone) {
		// Month and day without leading zeros or year; in Kiritimati, fourteen hours ahead of UTC,
		// the day often differs from the machine's.
		return now("M-d", zone) + ".txt";
	}

	private static String at(String zone) {
		return now("yyyy/MM/dd --- HH:mm", zone) + ":ss";
	}

	private void writeZoneUnderInstructions() throws Exception {
		// APPEND without CREATE needs the file that the first enable writes; the leading newline
		// keeps the zone off the last instruction line.
		Files.writeString(file("PlayerLoginLogger/time_zone.txt"), "\n" + ZONE + "\n", StandardOpenOption.APPEND);
	}

	@Test
	public void firstEnableWritesInstructionsAndUsesDefaultZone() throws Exception {
		start("/plugin.yml");
		List<String> lines = read("PlayerLoginLogger/time_zone.txt");
		assertEquals(3, lines.size());
		for (String line : lines) {
			assertTrue(line, line.startsWith("**") && line.endsWith("**"));
		}
		assertEquals("Greenwich Mean Time\n", send("timezone"));
	}

	@Test
	public void connectsAndDisconnectsAreAppendedInTheZoneReadAtEnable() throws Exception {
		start("/plugin.yml");
		writeZoneUnderInstructions();
		// The first enable ran before the zone was written, so only the reload makes the plug-in
		// read it.
		send("reload", "join alice", "join bob", "quit alice", "quit bob");
		String at = at(ZONE);
		assertEquals(List.of("(CONNECT) alice at " + at, "(CONNECT) bob at " + at, "(DISCONNECT) alice at " + at,
				"(DISCONNECT) bob at " + at), read("PlayerLoginLogger/" + today(ZONE)));
	}

	@Test
	public void updateTimeZoneReadsTheZoneAndLogsInIt() throws Exception {
		start("/plugin.yml");
		writeZoneUnderInstructions();
		assertEquals("New timezone is: " + ZONE + "\n", send("updatetimezone"));
		assertEquals(ZONE + "\n", send("timezone"));
		send("join alice");
		assertEquals(List.of("(CONNECT) alice at " + at(ZONE)), read("PlayerLoginLogger/" + today(ZONE)));
	}

	@Test
	public void checkTimeAnswersHourAndTwoDigitMinutesInTheZone() throws Exception {
		start("/plugin.yml");
		writeZoneUnderInstructions();
		send("reload");
		// H gives the hour without a leading zero, while mm keeps two digits.
		assertEquals(now("H:mm", ZONE) + "\n", send("checktime"));
	}

	@Test
	public void writeLoginInfoAppendsEachPlayersEventsAndTellsOps() throws Exception {
		start("/plugin-main.yml");
		// Empty output, because no player is op yet and so writelogininfo tells no one.
		assertEquals("", send("join alice", "join bob", "quit bob", "writelogininfo"));
		String at = at(MAIN_ZONE);
		List<String> day = List.of("alice", "[Connect   ] " + at, "", "bob", "[Connect   ] " + at, "[Disconnect] " + at, "");
		assertEquals(day, read("PlayerLoginLoggerMain/" + today(MAIN_ZONE)));
		assertEquals("[to alice] Successfully saved the login info\n", send("op alice", "writelogininfo"));
		send("stop");
		// Unchanged after a second writelogininfo and stop, so entries already written are not
		// written again, and a player with no new entries gets no block.
		assertEquals(day, read("PlayerLoginLoggerMain/" + today(MAIN_ZONE)));
	}

	@Test
	public void stopAppendsTheDay() throws Exception {
		start("/plugin-main.yml");
		send("join alice", "stop");
		assertEquals(List.of("alice", "[Connect   ] " + at(MAIN_ZONE), ""), read("PlayerLoginLoggerMain/" + today(MAIN_ZONE)));
	}

	@Test
	public void reloadTellsOpsAndKeepsOnlinePlayersEntries() throws Exception {
		start("/plugin-main.yml");
		// alice is made op after joining and still gets the message, because isOp reads the
		// server's shared op set on each call.
		assertEquals("[to alice] PlayerLoginLoggerMain enabled\n", send("join alice", "op alice", "reload"));
		send("quit alice", "stop");
		String at = at(MAIN_ZONE);
		assertEquals(List.of("alice", "[Connect   ] " + at, "", "alice", "[Disconnect] " + at, ""),
				read("PlayerLoginLoggerMain/" + today(MAIN_ZONE)));
	}
}
