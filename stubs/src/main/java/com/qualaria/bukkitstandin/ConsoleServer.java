// Stand-in for a Bukkit server (not a real one): loads plug-in jars, fires join and quit
// events and routes console commands, reading its console lines from standard input.
package com.qualaria.bukkitstandin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager {
	private record Loaded(URL descriptor, Map<String, Object> yml, JavaPlugin plugin) {
	}

	private final File folder;
	private final PrintStream out;
	private final CommandSender console;
	private final List<Loaded> plugins = new ArrayList<>();
	private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final Set<String> ops = new HashSet<>();

	public ConsoleServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.console = out::println;
		new File(folder, "plugins").mkdir();
		Bukkit.setServer(this);
	}

	// Usage: ConsoleServer JAR... (the current folder is the server's folder)
	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer(new File("."), System.out);
		for (String jar : args) {
			server.load(new URL("jar:" + new File(jar).toURI() + "!/plugin.yml"));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
		} while (server.line(line == null ? "stop" : line));
	}

	// Loads the plug-in that a plugin.yml describes from the jar or folder that holds it, and enables it.
	public void load(URL descriptor) throws Exception {
		Map<String, Object> yml;
		try (InputStream in = descriptor.openStream()) {
			yml = new Yaml().load(in);
		}
		ClassLoader loader = new URLClassLoader(new URL[] {new URL(descriptor, ".")}, getClass().getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		String name = (String) yml.get("name");
		plugin.init(this, name, new File(folder, "plugins/" + name));
		plugins.add(new Loaded(descriptor, yml, plugin));
		plugin.onEnable();
	}

	// Runs one console line; false once the server has stopped.
	public boolean line(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		Player player = new StandInPlayer(words.length > 1 ? words[1] : "");
		switch (words[0]) {
		case "join":
			fire(new PlayerLoginEvent(player));
			online.put(player.getName(), player);
			break;
		case "quit":
			fire(new PlayerQuitEvent(player));
			online.remove(player.getName());
			break;
		case "op":
			ops.add(player.getName());
			break;
		case "reload":
			disable();
			List<Loaded> old = new ArrayList<>(plugins);
			plugins.clear();
			for (Loaded loaded : old) {
				load(loaded.descriptor());
			}
			break;
		case "stop":
			disable();
			return false;
		default:
			command(words);
		}
		return true;
	}

	private void command(String[] words) {
		for (Loaded loaded : plugins) {
			Map<?, ?> commands = (Map<?, ?>) loaded.yml().get("commands");
			for (Object name : commands.keySet()) {
				if (words[0].equalsIgnoreCase((String) name)) {
					// Only command names match, and the result of onCommand is ignored; Bukkit
					// also matches plugin.yml aliases and may send the usage text when onCommand
					// returns false.
					loaded.plugin().onCommand(console, new Command((String) name) {
					}, words[0], Arrays.copyOfRange(words, 1, words.length));
					return;
				}
			}
		}
		out.println("Unknown command");
	}

	private void disable() {
		for (Loaded loaded : plugins) {
			loaded.plugin().onDisable();
		}
		handlers.clear();
	}

	/**
	 * Handlers run in registration order, matched by parameter type alone; Bukkit also orders them
	 * by priority and can skip cancelled events.
	 */
	private void fire(Object event) throws Exception {
		for (Map.Entry<Method, Listener> handler : handlers) {
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
				handler.getKey().invoke(handler.getValue(), event);
			}
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned here; Bukkit also registers non-public @EventHandler
		// methods declared on the listener class.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(Map.entry(method, listener));
			}
		}
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return online.values();
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	private class StandInPlayer implements Player {
		private final String name;

		StandInPlayer(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getPlayerListName() {
			return name;
		}

		@Override
		public boolean isOp() {
			return ops.contains(name);
		}

		@Override
		public void sendMessage(String message) {
			out.println("[to " + name + "] " + message);
		}
	}
}
