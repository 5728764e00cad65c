/*
 * Common base of the plugin's file events: it keeps the Causer given at construction and a
 * cancelled flag that a listener can set. It declares no HandlerList and leaves getHandlers
 * abstract, so each subclass supplies its own.
 */
package ru.Galrivan.events;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

import ru.Galrivan.enums.Causer;

public abstract class FileOperationEvent extends Event implements Cancellable {

    private final Causer causer;
    private boolean cancelled;

    protected FileOperationEvent(Causer causer) {
        this.causer = causer;
    }

    public Causer getCauser() {
        return causer;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
