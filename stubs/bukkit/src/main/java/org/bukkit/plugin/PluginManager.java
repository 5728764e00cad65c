// Stand-in for the Bukkit API and server (stubs/bukkit): only the members WorkingWithFiles and its API callers use.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                method.setAccessible(true);
                handlers.add(Map.entry(method, listener));
            }
        }
    }

    public void callEvent(Event event) {
        // Handlers run in the order they were registered, with no EventHandler priority or
        // ignoreCancelled as in Bukkit.
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (handler.getKey().getParameterTypes()[0] == event.getClass()) {
                try {
                    handler.getKey().invoke(handler.getValue(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    System.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.getKey() + ": " + e.getCause());
                }
            }
        }
    }
}
