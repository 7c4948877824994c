/*
 * Body of an events list reply: the events array, where each event has an id, a title, a category,
 * and start and end dates.
 */
package com.renvodex.android.te2.events.events2.rest;

import java.util.Date;
import java.util.List;

/**
 * Java, with public fields, so that the client's Moshi (which has no Kotlin adapter) reads it.
 */
public class Events2ApiResponse {

    public List<Event> events;

    public static class Event {
        public String id;
        public String title;
        public String category;
        public Date start;
        public Date end;
    }
}
