// Stand-in for the Bukkit API and server (stubs/bukkit): only the members WorkingWithFiles and its API callers use.
package org.bukkit.command;

public class Command {

    private final String name;
    private final String usage;

    protected Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }
}
