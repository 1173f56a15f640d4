package me.welretor.model;

/**
 * A message sent to an item (e.g. a meeting request to an exhibitor); the body of the request and
 * the object the server answers with.
 */
public class ItemMessage extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Has a setter but no getter; it is set to build the request body.
     */
    private String body;

    public void setBody(String body) {
        this.body = body;
    }
}
