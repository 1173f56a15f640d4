package me.welretor.events;

/**
 * Message Feature
 */
public class NewMessageEvent {
}
