package me.welretor.api.network.auth;

/**
 * The identity server's answer to a password reset request (its content is not used).
 */
public class ResetPasswordISResponse {
}
