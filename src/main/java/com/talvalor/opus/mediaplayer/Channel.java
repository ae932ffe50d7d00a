/*
 * Plain mutable holder for one parsed channel: each setter stores its argument as given and each
 * getter returns it, with no checks, so a field stays null until it is set.
 */
package com.talvalor.opus.mediaplayer;

/**
 * Holds one channel as parsed. id is the channel's id attribute, and icon holds the src of its
 * icon element.
 */
public class Channel {
    private String id;
    private String displayName;
    private String icon;

    public String getId() {
        return id;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getIcon() {
        return icon;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
}
