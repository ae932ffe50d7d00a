/*
 * Exposes an electronic programme guide to React Native JavaScript. getEpg downloads an XML guide,
 * parses it with EpgXmlHandler, stores the channels as a list of maps in channelsList, and then
 * emits an "epgLoaded" event. Each other bridge method runs its work in a Runnable handed to
 * AsyncTask, reads that shared list, and answers a promise: the channel count, one channel by id,
 * a name search, 20-per-page listings, or the current and upcoming programmes of a channel. Until
 * a load succeeds the list is null, so getCurrentEPGById and getEPGListWithPaging answer empty
 * while the other queries reject. Programme times stay as strings and are parsed on demand by
 * parseDateTime.
 */
package com.talvalor.opus.mediaplayer;

import android.os.AsyncTask;
import android.util.ArrayMap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BackgroundModule extends ReactContextBaseJavaModule {
    /**
     * Guide data shared by every query: one map per channel with "id", "display_name", "icon" and
     * "programmes", where "programmes" is a list of maps with "title", "desc", "start" and "stop".
     * Only getEpg assigns it, and it replaces the whole list rather than editing it in place.
     */
    private List<Map<String, Object>> channelsList;

    private WritableArray channelsArray = Arguments.createArray();
    private static final int CHUNK_SIZE = 10;

    public BackgroundModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BackgroundModule";
    }
    /**
     * Parses the guide's time format: fourteen digits for year through second, a space, then a
     * numeric zone offset such as +0100. Locale.US keeps parsing independent of the device locale.
     * A new formatter is built on every call because SimpleDateFormat is not thread-safe and
     * several runnables may parse at once. Any failure, including a null string, is logged and
     * returns null.
     */
    private Date parseDateTime(String dateStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            return sdf.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Emits a named event through the device event emitter, so JavaScript listeners registered on
     * DeviceEventEmitter receive params.
     */
    private void sendEvent(ReactApplicationContext reactContext,
                           String eventName,
                           WritableMap params) {

        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Resolves with the number of stored channels, which counts only channels that had at least
     * one unfinished programme at load time. Before any load the size call throws and the promise
     * is rejected with the exception text.
     */
    @ReactMethod
    public void getCountPromise(Promise promise) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = channelsList.size();
                    promise.resolve(count);
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject("Error", e.toString());
                }
            }
        });
    }
    /**
     * Resolves with up to five programmes for the channel with this id: the one airing now, if
     * any, then those starting later, in start-time order. The current programme takes one of the
     * five slots, so when one is airing at most four upcoming entries follow. An unknown id
     * resolves an empty array.
     */
    @ReactMethod
    public void getCurrentAndNextFiveEPGs(final String id, final Promise promise) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Date now = new Date();
                    List<Map<String, Object>> resultList = new ArrayList<>();

                    for (Map<String, Object> channel : channelsList) {
                        if (channel.get("id").equals(id)) {
                            // Sorts a copy so the shared channel data keeps its stored order.
                            List<Map<String, Object>> programmes = new ArrayList<>((Collection<Map<String, Object>>) channel.get("programmes"));
                            Collections.sort(programmes, new Comparator<Map<String, Object>>() {
                                @Override
                                public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                                    // Ordering by parsed start time makes both scans below walk
                                    // chronologically, so each first match is the earliest.
                                    return parseDateTime((String) lhs.get("start")).compareTo(parseDateTime((String) rhs.get("start")));
                                }
                            });

                            for (Map<String, Object> programme : programmes) {
                                Date start = parseDateTime((String) programme.get("start"));
                                Date end = parseDateTime((String) programme.get("stop"));

                                if (start != null && end != null) {
                                    // Both bounds are strict, so at exactly the start or stop
                                    // instant a programme is not current. A programme starting
                                    // exactly now also fails the later start.after(now) test and
                                    // appears in neither part.
                                    if (now.after(start) && now.before(end)) {
                                        resultList.add(programme);
                                        break;
                                    }
                                }
                            }

                            // The count starts at the result size, 0 or 1, so a current programme
                            // uses one of the five slots.
                            int nextProgramCount = resultList.size();
                            for (Map<String, Object> programme : programmes) {
                                if (nextProgramCount >= 5) {
                                    break;
                                }
                                Date start = parseDateTime((String) programme.get("start"));
                                if (start != null && start.after(now)) {
                                    resultList.add(programme);
                                    nextProgramCount++;
                                }
                            }
                            // Only the first channel with a matching id is used.
                            break;
                        }
                    }

                    // Convert the result to a WritableArray
                    WritableArray programmesArray = Arguments.createArray();
                    for (Map<String, Object> programme : resultList) {
                        programmesArray.pushMap(Arguments.makeNativeMap(programme));
                    }

                    promise.resolve(programmesArray);

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject("Error", e.toString());
                }
            }
        });
    }




    /**
     * Resolves with the programme airing now on the given channel, or null when the guide is not
     * loaded, the id is unknown, or nothing is airing. Unlike getCurrentAndNextFiveEPGs it scans
     * the stored order without sorting, so if entries overlapped, the first one listed would be
     * returned.
     */
    @ReactMethod
    public void getCurrentEPGById(final String id, final Promise promise) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (channelsList == null) {
                        promise.resolve(null);
                        return;
                    }

                    Date now = new Date();
                    Map<String, Object> currentProgramme = null;

                    for (Map<String, Object> channel : channelsList) {
                        String channelId = (String) channel.get("id");
                        if (channelId != null && channelId.equals(id)) {
                            List<Map<String, Object>> programmes = (List<Map<String, Object>>) channel.get("programmes");
                            if (programmes != null) {
                                for (Map<String, Object> programme : programmes) {
                                    Date start = parseDateTime((String) programme.get("start"));
                                    Date stop = parseDateTime((String) programme.get("stop"));

                                    if (start != null && stop != null) {
                                        if (now.after(start) && now.before(stop)) {
                                            currentProgramme = programme;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }

                    if (currentProgramme != null) {
                        promise.resolve(Arguments.makeNativeMap(currentProgramme));
                    } else {
                        promise.resolve(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject("Error", e.toString());
                }
            }
        });
    }


    /**
     * Resolves with one zero-based page of 20 channels, each reduced to id, display_name, icon and
     * its first two programmes that have not yet ended. With 45 channels, page 2 gives start 40
     * and end 60, clamped to 45, so five channels come back. Page 3 starts at 60, past the end,
     * and yields an empty array, as does a negative page.
     */
    @ReactMethod
    public void getEPGListWithPaging(final int page, final Promise promise) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (channelsList == null) {
                        promise.resolve(Arguments.createArray());
                        return;
                    }

                    final int PAGE_SIZE = 20;
                    int start = page * PAGE_SIZE;
                    int end = start + PAGE_SIZE;

                    if (start < 0 || start >= channelsList.size()) {
                        promise.resolve(Arguments.createArray());
                        return;
                    }

                    if (end > channelsList.size()) {
                        end = channelsList.size();
                    }

                    // subList is a view of the shared list without a copy, and it is only read
                    // within this call.
                    List<Map<String, Object>> pageChannels = channelsList.subList(start, end);

                    WritableArray channelsArray = Arguments.createArray();
                    for (Map<String, Object> channel : pageChannels) {
                        List<Map<String, Object>> programmes = (List<Map<String, Object>>) channel.get("programmes");
                        List<Map<String, Object>> topTwoProgrammes = new ArrayList<>();
                        Date now = new Date();

                        int programmeCount = 0;
                        if (programmes != null) {
                            // Programmes kept at load time may have ended since, so endTime is
                            // checked again against the current time. They are taken in stored
                            // order, which follows the downloaded document rather than start time.
                            for (Map<String, Object> programme : programmes) {
                                Date startTime = parseDateTime((String) programme.get("start"));
                                Date endTime = parseDateTime((String) programme.get("stop"));

                                if (startTime != null && endTime != null && (endTime.after(now))) {
                                    topTwoProgrammes.add(programme);
                                    programmeCount++;

                                    if (programmeCount >= 2) break;
                                }
                            }
                        }

                        Map<String, Object> channelWithTwoProgrammes = new ArrayMap<>();
                        channelWithTwoProgrammes.put("id", channel.get("id"));
                        channelWithTwoProgrammes.put("display_name", channel.get("display_name"));
                        channelWithTwoProgrammes.put("icon", channel.get("icon"));
                        channelWithTwoProgrammes.put("programmes", topTwoProgrammes);

                        channelsArray.pushMap(Arguments.makeNativeMap(channelWithTwoProgrammes));
                    }

                    promise.resolve(channelsArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject("Error", e.toString());
                }
            }
        });
    }

    private EpgXmlHandler xmlHandler;

    /**
     * Downloads the guide from urlString, parses it, rebuilds channelsList and emits "epgLoaded"
     * with an empty map. A failed request, a non-success status, or a parse or build error is only
     * logged. In each of those cases channelsList keeps its previous value and no event is sent.
     */
    @ReactMethod
    public void getEpg(String urlString, final Callback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = new OkHttpClient().newCall(
                        new Request.Builder().url(urlString).build()
                ).execute()) {
                    if (response.isSuccessful()) {
                        // This inner try closes the body stream, and the outer one closes the
                        // response.
                        try (InputStream inputStream = response.body().byteStream()) {
                            InputStreamReader reader = new InputStreamReader(inputStream);

                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();

                            XMLReader xr = sp.getXMLReader();
                            // Do not resolve external entities from the downloaded document
                            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            // A fresh handler is used for each load, because its lists and parse
                            // state accumulate over a whole document.
                            xmlHandler = new EpgXmlHandler();
                            xr.setContentHandler(xmlHandler);
                            xr.parse(new InputSource(reader));

                            List<Channel> channels = xmlHandler.getChannels();
                            List<Programme> programmes = xmlHandler.getProgrammes();

                            // The field is cleared as soon as the lists are taken, and again in
                            // finally if parsing failed, so the module does not hold the parsed
                            // objects after the load.
                            xmlHandler = null;


                            // Built aside and stored only once complete, so a failed load keeps
                            // the previous guide.
                            List<Map<String, Object>> loadedChannels = new ArrayList<>();
                            // One timestamp serves the whole load, so every programme is judged
                            // against the same instant.
                            Date now = new Date();

                            for (Channel channel : channels) {
                                // Channels without an id are skipped, which lets every lookup compare
                                // "id" without a null check.
                                if (channel.getId() == null || channel.getId().equals("")) continue;
                                Map<String, Object> channelMap = new ArrayMap<>();
                                channelMap.put("id", channel.getId());
                                channelMap.put("display_name", channel.getDisplayName());

                                channelMap.put("icon", channel.getIcon());

                                List<Map<String, Object>> programmeMaps = new ArrayList<>();

                                // Every programme is checked against every channel, so the work
                                // grows with channels times programmes. Matched programmes keep
                                // their document order.
                                for (Programme programme : programmes) {
                                    if (programme.getChannel().equals(channel.getId())) {
                                        Date endTime = parseDateTime(programme.getStop());
                                        // Only programmes that have not yet ended are stored, and
                                        // those whose stop time cannot be parsed are dropped as
                                        // well.
                                        if (endTime != null && endTime.after(now)) {
                                            Map<String, Object> programmeMap = new ArrayMap<>();
                                            programmeMap.put("title", programme.getTitle());
                                            programmeMap.put("desc", programme.getDesc());
                                            programmeMap.put("start", programme.getStart());
                                            programmeMap.put("stop", programme.getStop());

                                            programmeMaps.add(programmeMap);
                                        }
                                    }
                                }

                                // A channel left with no current or future programme is not
                                // stored, so it is invisible to every query, including the count.
                                if (programmeMaps.size() > 0) {
                                    channelMap.put("programmes", programmeMaps);
                                    loadedChannels.add(channelMap);
                                }
                            }
                            channelsList = loadedChannels;
                            WritableMap params = Arguments.createMap();
                            // The event is emitted only after channelsList holds the new data, so
                            // a listener that queries on it sees the new guide.
                            sendEvent(getReactApplicationContext(), "epgLoaded", params);
                            Runtime.getRuntime().gc();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            xmlHandler = null;
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Resolves with every stored channel whose display_name contains char_sequence, ignoring case,
     * each with its full programme list. An empty string matches every channel that has a name,
     * and channels without one never match. Both sides are lowercased with the default locale.
     */
    @ReactMethod
    public void getEpgListWithSearch(final String char_sequence, final Promise promise) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Map<String, Object>> filteredChannels = new ArrayList<>();

                    for (Map<String, Object> channel : channelsList) {
                        String displayName = (String) channel.get("display_name");
                        if (displayName != null && displayName.toLowerCase().contains(char_sequence.toLowerCase())) {
                            filteredChannels.add(channel);
                        }
                    }

                    WritableArray channelsArray = Arguments.createArray();
                    for (Map<String, Object> channel : filteredChannels) {
                        channelsArray.pushMap(Arguments.makeNativeMap(channel));
                    }

                    promise.resolve(channelsArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject("Error", e.toString());
                }
            }
        });
    }



    /**
     * Resolves with the whole stored map of the first channel whose id equals the argument,
     * including all of its programmes, or null if none matches.
     */
    @ReactMethod
    public void getEpgWithId(final String id, final Promise promise) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> foundChannel = null;

                    for (Map<String, Object> channel : channelsList) {
                        if (channel.get("id").equals(id)) {
                            foundChannel = channel;
                            break;
                        }
                    }

                    if (foundChannel != null) {
                        promise.resolve(Arguments.makeNativeMap(foundChannel));
                    } else {
                        promise.resolve(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject("Error", e.toString());
                }
            }
        });
    }

}
