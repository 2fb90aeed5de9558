package me.lanvitia.lib.tracker.core;

/**
 * Debug: events are checked by the analytics server but not stored; Release: events are stored.
 */
public enum Mode {
    Debug,
    Release
}
