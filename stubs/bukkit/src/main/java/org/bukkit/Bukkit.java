// Stand-in for the Bukkit API and server (stubs/bukkit): only the members WorkingWithFiles and its API callers use.
package org.bukkit;

public final class Bukkit {

    private static Server server;

    public static Server getServer() {
        return server;
    }

    static void setServer(Server running) {
        server = running;
    }
}
