package com.draledex.lib.data.planning;

/**
 * An upcoming live, named by its matiere and module.
 */
public class UpComingEvent {

    public int eventId;
    public String matiere;
    public String module;
}
