package me.welretor.api.model.v2.requests;

/**
 * The server's record of an e-mail sent to a user, returned by the mail-user call.
 */
public class UserMessage {
}
