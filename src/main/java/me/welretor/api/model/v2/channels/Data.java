package me.welretor.api.model.v2.channels;

import java.io.Serializable;

/**
 * The content of a chat message: its text.
 */
public class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The message text; null until set.
     */
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
