/*
 * Enum with exactly three constants: PLAYER, CONSOLE and PLUGIN.
 */
package ru.Galrivan.enums;

public enum Causer {

    /**
     * Declaration order sets ordinals: PLAYER 0, CONSOLE 1, PLUGIN 2.
     */
    PLAYER,
    CONSOLE,
    PLUGIN;
}
