package me.welretor.model;

/**
 * A level (floor) of the venue map, with the base address of its tiles.
 */
public class MapLevel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * There are no setters; Gson fills these fields from the event API.
     */
    private String name;
    private String baseUrl;
    private int displayOrder;

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    @Override
    public String toString() {
        return "MapLevel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", displayOrder=" + displayOrder +
                '}';
    }
}
