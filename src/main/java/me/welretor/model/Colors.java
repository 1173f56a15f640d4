package me.welretor.model;

import java.io.Serializable;

/**
 * One entry of the event colours in the event configuration (kept by StateManager.setColors).
 */
public class Colors implements Serializable {

    private static final long serialVersionUID = 1L;
}
