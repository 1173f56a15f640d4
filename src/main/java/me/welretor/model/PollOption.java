package me.welretor.model;

import java.io.Serializable;

/**
 * An answer of a poll; in a poll's responses, with the number of users who chose it. Kept as JSON
 * in the poll table.
 */
public class PollOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Number of users who chose this option, as counted in the poll's responses.
     */
    private int count;

    @Override
    public String toString() {
        return "PollOption{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", count=" + count +
                '}';
    }
}
