// Stand-in for the Bukkit API and server (stubs/bukkit): only the members WorkingWithFiles and its API callers use.
// Each event holds one, as Bukkit asks; the stand-in's PluginManager keeps the listeners itself.
package org.bukkit.event;

public class HandlerList {
}
