/*
 * Checked exception the API throws when a listener cancels its event.
 */
package ru.Galrivan;

public class EventCancelledException extends Exception
{
    public EventCancelledException(String errorMessage)
    {
        super(errorMessage);
    }
}
