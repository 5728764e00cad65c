// Stand-in for the Bukkit API and server (stubs/bukkit): only the members WorkingWithFiles and its API callers use.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
