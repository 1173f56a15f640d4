/*
 * Empty marker class; only its type carries meaning for receivers.
 */
package me.welretor.events;

public class PhotoUploadedEvent {
}
