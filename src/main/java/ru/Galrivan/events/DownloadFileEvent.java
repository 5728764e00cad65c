/*
 * A cancellable FileOperationEvent that carries its Causer and has its own static HandlerList,
 * which getHandlers and getHandlerList both return, as Bukkit asks of every event class.
 */
package ru.Galrivan.events;

import org.bukkit.event.HandlerList;

import ru.Galrivan.enums.Causer;

public class DownloadFileEvent extends FileOperationEvent {

    private static final HandlerList handlers = new HandlerList();

    public DownloadFileEvent(Causer causer) {
        super(causer);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
