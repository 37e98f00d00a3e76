package com.android.vivino.jobqueue.events;

/**
 * Posted when the user opens an outside link, such as a merchant's price page.
 */
public final class LinkClickEvent {

    public final String url;
    public final String title;
    public final String type;
    public final String id;
    public final String name;
    public final String screen;

    public LinkClickEvent(String url, String title, String type, String id, String name, String screen) {
        this.url = url;
        this.title = title;
        this.type = type;
        this.id = id;
        this.name = name;
        this.screen = screen;
    }
}
