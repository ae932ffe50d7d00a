/*
 * Plain holder for one guide entry as parsed from XML: the id of its channel, its title and
 * description, and its start and stop kept as raw strings. EpgXmlHandler sets the fields, and
 * BackgroundModule reads them and parses the times only when it compares them.
 */
package com.talvalor.opus.mediaplayer;

public class Programme {
    private String channel;
    private String desc;

    public String getChannel() {
        return channel;
    }
    public String getDesc() {
        return desc;
    }
    public String getStart() {
        return start;
    }
    public String getStop() {
        return stop;
    }
    public String getTitle() {
        return title;
    }


    private String title;
    private String start;
    private String stop;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStart(String start) {
        this.start = start;
    }
    public void setStop(String stop) {
        this.stop = stop;
    }
    public void setTitle(String title) {
        this.title = title;
    }


}
