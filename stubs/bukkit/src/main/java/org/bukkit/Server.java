// Stand-in for the Bukkit API and server (stubs/bukkit): only the members WorkingWithFiles and its API callers use.
// Its main method is the console: java -jar bukkit-stand-in.jar <plugin jars...>, then one command a line, "stop" to end.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final File pluginsFolder;
    private ClassLoader classes = Server.class.getClassLoader();

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    // Loads a plugin jar (or classes folder): plugin.yml, main class, data folder plugins/<name>/, commands, onEnable.
    // Each plugin sees the classes of those loaded before it, as a plugin that depends on them does.
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, classes);
        classes = loader;
        Map<String, Object> description = FileConfiguration.read(loader.findResource("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(new File(pluginsFolder, (String) description.get("name")), loader);
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());

        declared.forEach((name, info) -> commands.put(name.toLowerCase(), new PluginCommand(name, info == null ? null : (String) info.get("usage"), plugin)));
        // onEnable runs right after the commands are registered and no onLoad is called, unlike
        // Bukkit, which calls onLoad before enabling a plugin.
        plugin.onEnable();
        return plugin;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);

        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }

        // An exception from the executor propagates unwrapped here, whereas Bukkit's
        // PluginCommand.execute wraps it in a CommandException; this stub also skips the
        // permission check Bukkit makes first.
        if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)) && command.getUsage() != null) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }

        return true;
    }

    public static void main(String[] jars) throws IOException, ReflectiveOperationException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("plugins"));

        for (String jar : jars) {
            server.loadPlugin(new File(jar));
        }

        out.println("Ready: type a command, or stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim().replaceFirst("^/", "");

            if (line.equals("stop")) {
                break;
            } else if (!line.isEmpty()) {
                try {
                    server.dispatchCommand(out::println, line);
                } catch (RuntimeException e) {
                    out.println("An internal error occurred while performing this command: " + e);
                }
            }
        }
    }
}
