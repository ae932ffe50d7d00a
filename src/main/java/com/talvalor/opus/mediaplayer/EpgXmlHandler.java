/*
 * SAX content handler that turns a guide document into lists of Channel and Programme objects for
 * BackgroundModule.getEpg. startElement opens a channel or programme from its attributes, and
 * characters collects text. endElement assigns that text to the open object and, at a closing
 * channel or programme tag, appends the object to its list. Elements are matched by qualified
 * name, so a tag with a namespace prefix would not match.
 */
package com.talvalor.opus.mediaplayer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EpgXmlHandler extends DefaultHandler {
    private List<Channel> channels = new ArrayList<>();
    private List<Programme> programmes = new ArrayList<>();

    public List<Channel> getChannels() {
        return channels;
    }

    public List<Programme> getProgrammes() {
        return programmes;
    }

    private Channel currentChannel;
    private Programme currentProgramme;
    /**
     * Text for one element may arrive in several characters calls, so it is accumulated here and
     * cleared at every end tag.
     */
    private StringBuilder textBuffer = new StringBuilder();

    @Override
    public void characters(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String text = textBuffer.toString().trim();
        // A display-name that closes inside a programme is stored as its title, so whichever of
        // display-name and title closes last sets the title.
        if ("display-name".equals(qName)) {
            if (currentChannel != null) {
                currentChannel.setDisplayName(text);
            } else if (currentProgramme != null) {
                currentProgramme.setTitle(text);
            }
        } else if ("desc".equals(qName)) {
            if (currentProgramme != null) {
                currentProgramme.setDesc(text);
            }
        } else if ("channel".equals(qName)) {
            if (currentChannel != null) {
                channels.add(currentChannel);
                currentChannel = null;
            }
        } else if ("programme".equals(qName)) {
            if (currentProgramme != null) {
                programmes.add(currentProgramme);
                currentProgramme = null;
            }
        } else if ("title".equals(qName)) {
            if (currentProgramme != null) {
                currentProgramme.setTitle(text);
            }
        }
        textBuffer.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("channel".equals(qName)) {
            currentChannel = new Channel();
            currentChannel.setId(attributes.getValue("id"));
        } else if ("programme".equals(qName)) {
            currentProgramme = new Programme();
            currentProgramme.setStart(attributes.getValue("start"));
            currentProgramme.setStop(attributes.getValue("stop"));
            currentProgramme.setChannel(attributes.getValue("channel"));
        } else if ("icon".equals(qName)) {
            if (currentChannel != null) {
                currentChannel.setIcon(attributes.getValue("src"));
            }
        }
    }
}
