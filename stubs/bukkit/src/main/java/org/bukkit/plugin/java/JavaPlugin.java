// Stand-in for the Bukkit API and server (stubs/bukkit): only the members WorkingWithFiles and its API callers use.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private File dataFolder;
    private URLClassLoader loader;
    private FileConfiguration config;

    // Called by the stand-in server as it loads the plugin.
    public final void init(File dataFolder, URLClassLoader loader) {
        this.dataFolder = dataFolder;
        this.loader = loader;
    }

    public void onEnable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        // Returns any plugin's command of that name, whereas Bukkit's JavaPlugin.getCommand
        // returns null for a command another plugin owns.
        return Bukkit.getServer().getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            try {
                config = new FileConfiguration(new File(dataFolder, "config.yml"), loader.findResource("config.yml"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        return config;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");

        if (!file.exists()) {
            // A missing config.yml resource gives a NullPointerException here, whereas Bukkit
            // throws IllegalArgumentException.
            try (InputStream in = loader.findResource("config.yml").openStream()) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
