// Stand-in for the Bukkit API and server (stubs/bukkit): only the members WorkingWithFiles and its API callers use.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
