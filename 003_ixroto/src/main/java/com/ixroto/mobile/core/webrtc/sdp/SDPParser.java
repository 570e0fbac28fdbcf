/*
 * There are two ways of cutting an SDP into levels. parseSDPStr returns the raw lines of one
 * level. splitLevels strips line ends and blank lines, and its lists are what the SDPLevel readers
 * use and what Utils edits in place and writes back with joinLevels. A media level's values come
 * from reading the session lines first and the media lines second, so a media line overrides the
 * session one. Each call parses the text again; nothing is cached or shared between calls.
 */
package com.ixroto.mobile.core.webrtc.sdp;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the levels of an SDP text. A null SDP has no levels.
 */
public class SDPParser {

    /**
     * The lines of one level as they stand in the SDP, split at "\n" (so a line keeps its "\r").
     * For AUDIO and VIDEO this is the first level of that media. Empty when the SDP has no such
     * level.
     */
    public static String[] parseSDPStr(String sdp, SDPLevel.SDPLevels level) {
        List<String> levelLines = new ArrayList<String>();
        if (sdp == null) {
            return new String[0];
        }
        String mLine = level == SDPLevel.SDPLevels.AUDIO ? "m=audio" : "m=video";
        // SESSION starts inside its level because the session lines come before any m= line, while
        // a media level starts outside and waits for its own m= line.
        boolean inLevel = level == SDPLevel.SDPLevels.SESSION;
        for (String line : sdp.split("\n")) {
            // Reaching any m= line while inside the wanted level ends it, which is why only the
            // first matching media level is returned.
            if (line.startsWith("m=")) {
                if (inLevel) {
                    break;
                }
                inLevel = level != SDPLevel.SDPLevels.SESSION && line.startsWith(mLine);
            }
            if (inLevel) {
                levelLines.add(line);
            }
        }
        return levelLines.toArray(new String[0]);
    }

    /**
     * The media levels in their order.
     */
    public static List<SDPLevel> getAllMediaLevels(String sdp) {
        List<SDPLevel> mediaLevels = new ArrayList<SDPLevel>();
        List<List<String>> levels = splitLevels(sdp);
        // Index 0 is the session level, whose address and direction serve as defaults for each
        // media level.
        for (int i = 1; i < levels.size(); i++) {
            mediaLevels.add(toSDPLevel(levels.get(0), levels.get(i)));
        }
        return mediaLevels;
    }

    public static int getNumberOfMLines(String sdp) {
        // splitLevels gives one list per m= line plus the session list; for a null SDP it gives no
        // lists, and max keeps the result at 0 instead of -1.
        return Math.max(splitLevels(sdp).size() - 1, 0);
    }

    /**
     * The first audio level, or null.
     */
    public static SDPLevel getAudioMediaLevel(String sdp) {
        return getMediaLevel(sdp, "m=audio");
    }

    /**
     * The first video level, or null.
     */
    public static SDPLevel getVideoMediaLevel(String sdp) {
        return getMediaLevel(sdp, "m=video");
    }

    private static SDPLevel getMediaLevel(String sdp, String mLine) {
        List<List<String>> levels = splitLevels(sdp);
        for (int i = 1; i < levels.size(); i++) {
            // The first line of each media list is its m= line, because splitLevels opens a new
            // list with that line.
            if (levels.get(i).get(0).startsWith(mLine)) {
                return toSDPLevel(levels.get(0), levels.get(i));
            }
        }
        return null;
    }

    private static SDPLevel toSDPLevel(List<String> sessionLevel, List<String> mediaLevel) {
        SDPLevel sdpLevel = new SDPLevel();
        String[] mLine = mediaLevel.get(0).split(" ");
        // Field 1 of "m=audio 9 UDP/TLS/RTP/SAVPF 111" is the port, "9" here; an m= line with no
        // space in it leaves the port "".
        sdpLevel.port = mLine.length > 1 ? mLine[1] : "";
        // Session lines are read first so that c= and direction lines in the media level overwrite
        // them.
        readAddressAndDirection(sdpLevel, sessionLevel);
        readAddressAndDirection(sdpLevel, mediaLevel);
        return sdpLevel;
    }

    private static void readAddressAndDirection(SDPLevel sdpLevel, List<String> level) {
        for (String line : level) {
            if (line.startsWith("c=")) {
                String[] connection = line.split(" ");
                sdpLevel.ip = connection[connection.length - 1];
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly")
                    || line.equals("a=inactive")) {
                // substring(2) drops "a=", so "a=recvonly" gives "recvonly"; when a level has
                // several such lines, the last one wins.
                sdpLevel.direction = line.substring(2);
            }
        }
    }

    /**
     * The lines of each level without their line ends: the session level first, then one list per
     * m= line. Empty lines are dropped.
     */
    public static List<List<String>> splitLevels(String sdp) {
        List<List<String>> levels = new ArrayList<List<String>>();
        if (sdp == null) {
            return levels;
        }
        // The session list comes first even when it stays empty, as it does when the SDP begins
        // with an m= line.
        levels.add(new ArrayList<String>());
        // Unlike parseSDPStr, \r?\n accepts both CRLF and bare LF endings and removes them from
        // the lines.
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                levels.add(new ArrayList<String>());
            }
            // Blank lines inside the text are dropped here; split already leaves out trailing
            // empty strings.
            if (!line.isEmpty()) {
                levels.get(levels.size() - 1).add(line);
            }
        }
        return levels;
    }

    /**
     * The SDP text of levels from splitLevels, each line ended by "\r\n".
     */
    public static String joinLevels(List<List<String>> levels) {
        StringBuilder sdp = new StringBuilder();
        for (List<String> level : levels) {
            for (String line : level) {
                // Every line, the last one included, gets "\r\n", so the output always ends with a
                // line end.
                sdp.append(line).append("\r\n");
            }
        }
        return sdp.toString();
    }
}
