/*
 * Job priority values passed to Params. Every job here uses HIGH.
 */
package me.welretor.job;

public class Priority {
    public static int LOW = 0;
    public static int MID = 500;
    public static int HIGH = 1000;
}
