/*
 * Each SDP helper takes text and returns text: it splits the SDP with SDPParser.splitLevels into
 * the session list and one list per m= line, edits those lists in place, and joins them again with
 * SDPParser.joinLevels. The DTLS role and codec helpers work from the text alone, while
 * modifyAudioCodecParameters, createPeerConnectionConstraints and setCameraOrientation also read
 * Config. The audio device and the rotation broadcast both use Globals.applicationContext. The
 * only shared state is currentCameraRotation, which the camera methods use so that an unchanged
 * automatic rotation is not broadcast twice.
 */
package com.ixroto.mobile.core.webrtc.utils;

import android.content.Intent;

import com.ixroto.mobile.api.utilities.AudioCodecConfiguration;
import com.ixroto.mobile.api.utilities.CodecToReplace;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.core.webrtc.DTLSRole;
import com.ixroto.mobile.core.webrtc.sdp.SDPParser;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.MediaConstraints;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Static helpers of the WebRTC part: the changes made to local and remote SDP texts before they
 * are set or sent, the engine's audio device and constraints, and the camera rotation. An SDP
 * helper returns its input unchanged when there is nothing to change, and its output ends each
 * line with "\r\n".
 */
public class Utils
{
    private static final String TAG = "WebRTC.Utils";

    /**
     * The H.264 profile-level-id the engine offers: Constrained Baseline, level 3.1.
     */
    public static final String PROFILE_LEVEL_ID_DEFAULT_FOR_WEBRTC = "42e01f";

    /**
     * Rotation last sent to the camera; -100 until the first one, which is therefore always sent.
     */
    private static int currentCameraRotation = -100;

    /**
     * Group 1 is the key after "inline:", stopping at whitespace or at the "|" that starts an
     * optional lifetime or MKI; "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:abc|2^20" gives "abc".
     */
    private static final Pattern CRYPTO_KEY = Pattern.compile("a=crypto:\\d+ \\S+ inline:([^\\s|]+)");

    /**
     * Whether the SDP holds a relay (TURN) candidate.
     */
    public static boolean isSdpHasRelayLine(String sdp)
    {
        // [^\r\n]* keeps the match inside one candidate line, so a "typ relay" on another line
        // does not count; a null SDP gives false.
        return sdp != null && Pattern.compile("a=candidate:[^\\r\\n]* typ relay").matcher(sdp).find();
    }

    /**
     * Whether the URL is a STUN or TURN server address: stun:, stuns:, turn: or turns:, a host name
     * or an address (IPv6 in brackets), an optional port up to 65535, and for TURN an optional
     * "?transport=udp" or "?transport=tcp".
     */
    public static boolean isTurnAddressValid(String url)
    {
        if (url == null)
            return false;

        // Group 1 is the scheme, 2 the host, 4 the port digits and 5 the transport query; \d{1,5}
        // keeps the port short enough for Integer.parseInt below.
        Matcher matcher = Pattern.compile("^(stuns?|turns?):(\\[[0-9a-fA-F:.]+\\]|[A-Za-z0-9.-]+)(:(\\d{1,5}))?(\\?transport=(udp|tcp))?$").matcher(url);
        if (!matcher.matches())
            return false;
        if (matcher.group(5) != null && matcher.group(1).startsWith("stun"))
            return false;
        return matcher.group(4) == null || Integer.parseInt(matcher.group(4)) <= 65535;
    }

    /**
     * With SDES keying every level of one call must carry the same key: the video level's crypto
     * key is replaced by the audio level's one where the two differ.
     */
    public static String checkCryptoKeys(String sdp)
    {
        // A null SDP gives no levels, so audioKey stays null and the input comes back as given.
        List<List<String>> levels = SDPParser.splitLevels(sdp);
        String audioKey = null;
        for (List<String> level : levels)
        {
            // Only the first audio level supplies the key; any later audio level is ignored.
            if (audioKey == null && level.get(0).startsWith("m=audio"))
                audioKey = findCryptoKey(level);
        }
        if (audioKey == null)
            return sdp;

        boolean changed = false;
        for (List<String> level : levels)
        {
            // Only video levels are compared, and a video level with no crypto line is left alone.
            String videoKey = level.get(0).startsWith("m=video") ? findCryptoKey(level) : null;
            if (videoKey != null && !videoKey.equals(audioKey))
            {
                // Every line holding the old key is rewritten, so a second crypto line with the
                // same key changes too, while crypto lines with other keys stay as they are.
                for (int i = 0; i < level.size(); i++)
                    level.set(i, level.get(i).replace("inline:" + videoKey, "inline:" + audioKey));
                changed = true;
            }
        }
        // Unchanged text is returned as given, which keeps its original line ends.
        if (!changed)
            return sdp;

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Crypto key of the video level is replaced with the audio one");
        return SDPParser.joinLevels(levels);
    }

    /**
     * Returns the key of the first line in the level that matches CRYPTO_KEY, or null when no line
     * does.
     */
    private static String findCryptoKey(List<String> level)
    {
        for (String line : level)
        {
            Matcher matcher = CRYPTO_KEY.matcher(line);
            if (matcher.find())
                return matcher.group(1);
        }
        return null;
    }

    /**
     * A crypto tag must be 1 or more (RFC 4568), while the engine numbers its first crypto line 0:
     * "a=crypto:0" lines become "a=crypto:1", or are dropped from a level that already has a
     * "a=crypto:1" line.
     */
    public static String replaceCryptoZeroLinesWithCryptoOne(String sdp)
    {
        // The contains test spares the split in the common case where no tag 0 appears.
        if (sdp == null || !sdp.contains("a=crypto:0 "))
            return sdp;

        List<List<String>> levels = SDPParser.splitLevels(sdp);
        for (List<String> level : levels)
        {
            // hasCryptoOne is worked out for each level before any line of that level is changed.
            boolean hasCryptoOne = false;
            for (String line : level)
                hasCryptoOne |= line.startsWith("a=crypto:1 ");

            // Walking backwards keeps the indexes of lines not yet visited valid when a line is
            // removed.
            for (int i = level.size() - 1; i >= 0; i--)
            {
                if (!level.get(i).startsWith("a=crypto:0 "))
                    continue;
                // The 11-character prefix is replaced and the rest kept, so "a=crypto:0
                // AES_CM_128_HMAC_SHA1_80 inline:K" becomes "a=crypto:1 AES_CM_128_HMAC_SHA1_80
                // inline:K".
                if (hasCryptoOne)
                    level.remove(i);
                else
                    level.set(i, "a=crypto:1 " + level.get(i).substring(11));
            }
        }
        return SDPParser.joinLevels(levels);
    }

    /**
     * An address of 0.0.0.0 reads as "on hold" to a peer that follows RFC 2543, but the engine
     * writes it before it has a candidate. Such c= and a=rtcp addresses become the address of the
     * level's first candidate, or failing that the address of the o= line.
     */
    public static String changeZeroIPValues(String sdp)
    {
        if (sdp == null || !sdp.contains(" 0.0.0.0"))
            return sdp;

        List<List<String>> levels = SDPParser.splitLevels(sdp);
        String originAddress = null;
        for (String line : levels.get(0))
        {
            if (line.startsWith("o="))
            {
                String[] origin = line.split(" ");
                originAddress = origin[origin.length - 1];
            }
        }

        for (List<String> level : levels)
        {
            // Each level, the session level included, starts from the origin address and prefers
            // its own first IPv4 candidate.
            String address = originAddress;
            for (String line : level)
            {
                String[] candidate = line.split(" ");
                if (line.startsWith("a=candidate:") && candidate.length > 4 && candidate[4].matches("\\d+\\.\\d+\\.\\d+\\.\\d+"))
                {
                    address = candidate[4];
                    break;
                }
            }
            if (address == null || address.equals("0.0.0.0"))
                continue;

            for (int i = 0; i < level.size(); i++)
            {
                String line = level.get(i);
                if (line.equals("c=IN IP4 0.0.0.0") || (line.startsWith("a=rtcp:") && line.endsWith(" IN IP4 0.0.0.0")))
                    level.set(i, line.substring(0, line.length() - "0.0.0.0".length()) + address);
            }
        }
        return SDPParser.joinLevels(levels);
    }

    /**
     * Applies Config.audioCodecConfiguration to Opus: the opus fmtp line gets the configured
     * parameters, and a configured ptime is written as the audio level's a=ptime line.
     */
    public static String modifyAudioCodecParameters(String sdp)
    {
        AudioCodecConfiguration configuration = Config.audioCodecConfiguration;
        // With no configuration the SDP is returned untouched; otherwise it is always rejoined,
        // even when no level has Opus.
        if (sdp == null || configuration == null)
            return sdp;

        List<List<String>> levels = SDPParser.splitLevels(sdp);
        for (List<String> level : levels)
        {
            // Only audio levels are edited.
            if (!level.get(0).startsWith("m=audio"))
                continue;

            String opusPayload = null;
            int rtpmapIndex = -1;
            // When a level has several opus rtpmap lines, the last one wins.
            for (int i = 0; i < level.size(); i++)
            {
                // The match is case-insensitive, so "OPUS/48000/2" matches as well.
                Matcher matcher = Pattern.compile("a=rtpmap:(\\d+) opus/.*", Pattern.CASE_INSENSITIVE).matcher(level.get(i));
                if (matcher.matches())
                {
                    opusPayload = matcher.group(1);
                    rtpmapIndex = i;
                }
            }
            if (opusPayload == null)
                continue;

            String fmtpLine = "a=fmtp:" + opusPayload + " " + configuration.getOpusFmtpLine();
            int fmtpIndex = -1;
            for (int i = 0; i < level.size(); i++)
            {
                // The last fmtp line for that payload is the one replaced, and its old parameters
                // are dropped, not merged.
                if (level.get(i).startsWith("a=fmtp:" + opusPayload + " "))
                    fmtpIndex = i;
            }
            // With no fmtp line, the new one goes right after the rtpmap line; payload 111, for
            // example, gets "a=fmtp:111 " followed by getOpusFmtpLine().
            if (fmtpIndex >= 0)
                level.set(fmtpIndex, fmtpLine);
            else
                level.add(rtpmapIndex + 1, fmtpLine);

            // A ptime of -1 means none is configured, and any existing a=ptime lines stay.
            if (configuration.getPtime() != -1)
            {
                // The Iterator's remove drops the old a=ptime lines without a
                // ConcurrentModificationException.
                for (Iterator<String> lines = level.iterator(); lines.hasNext(); )
                {
                    if (lines.next().startsWith("a=ptime:"))
                        lines.remove();
                }
                // indexOf finds the fmtp line set above, so the single new a=ptime line follows
                // it.
                level.add(level.indexOf(fmtpLine) + 1, "a=ptime:" + configuration.getPtime());
            }
        }
        return SDPParser.joinLevels(levels);
    }

    /**
     * A DTLS fingerprint needs an a=setup line (RFC 5763), which older engines left out: a level
     * with a fingerprint (its own or the session's) but no setup line gets the SDP's first setup
     * line, or "actpass" when there is none.
     */
    public static String modifySetupLineIfNeeded(String sdp)
    {
        if (sdp == null || !sdp.contains("a=fingerprint:"))
            return sdp;

        List<List<String>> levels = SDPParser.splitLevels(sdp);
        String setupLine = null;
        boolean sessionFingerprint = false;
        for (List<String> level : levels)
        {
            for (String line : level)
            {
                // The first a=setup line anywhere in the SDP is the one copied.
                if (line.startsWith("a=setup:") && setupLine == null)
                    setupLine = line;
                // Comparing by identity, not equality, is what marks the session list here.
                if (level == levels.get(0) && line.startsWith("a=fingerprint:"))
                    sessionFingerprint = true;
            }
        }
        if (setupLine == null)
            setupLine = "a=setup:" + DTLSRole.ACTPASS;

        boolean changed = false;
        // The loop starts at 1 because the session level never gets a setup line.
        for (int l = 1; l < levels.size(); l++)
        {
            List<String> level = levels.get(l);
            int fingerprintIndex = -1;
            boolean hasSetup = false;
            for (int i = 0; i < level.size(); i++)
            {
                // fingerprintIndex keeps the last fingerprint line, so the setup line goes after
                // all of them.
                if (level.get(i).startsWith("a=fingerprint:"))
                    fingerprintIndex = i;
                hasSetup |= level.get(i).startsWith("a=setup:");
            }
            // Skipped are levels that already have a setup line, levels with no fingerprint of
            // their own or at session level, and rejected levels whose m= port is 0.
            if (hasSetup || (fingerprintIndex < 0 && !sessionFingerprint) || level.get(0).split(" ")[1].equals("0"))
                continue;
            // With only a session fingerprint, the line goes straight after the m= line, at index
            // 1.
            level.add(fingerprintIndex < 0 ? 1 : fingerprintIndex + 1, setupLine);
            changed = true;
        }
        // Rejoining only when something changed keeps the caller's line ends otherwise.
        return changed ? SDPParser.joinLevels(levels) : sdp;
    }

    /**
     * Writes the role into every a=setup line.
     */
    public static String modifySetupLineWithRole(String sdp, DTLSRole role)
    {
        // Only lower-case values match the pattern, and the text written in their place is the
        // role's toString.
        return sdp == null ? null : sdp.replaceAll("a=setup:[a-z]+", "a=setup:" + role);
    }

    /**
     * The DTLS role of this side read from the SDP's first a=setup line: as written in a local SDP;
     * from a remote SDP the opposite of the peer's (active and passive swap, actpass and holdconn
     * stay). Null when the SDP has no setup line.
     */
    public static DTLSRole inferRoleFromSDP(String sdp, boolean isLocalSDP)
    {
        if (sdp == null)
            return null;

        // Only the first match counts, so when several setup lines exist, the first one in the
        // text decides.
        Matcher matcher = Pattern.compile("a=setup:([a-z]+)").matcher(sdp);
        if (!matcher.find())
            return null;

        DTLSRole role = DTLSRole.fromString(matcher.group(1));
        // A remote "a=setup:active" means the peer starts the handshake, so this side is passive.
        if (!isLocalSDP && role == DTLSRole.ACTIVE)
            return DTLSRole.PASSIVE;
        if (!isLocalSDP && role == DTLSRole.PASSIVE)
            return DTLSRole.ACTIVE;
        // actpass and holdconn come back as read, for either side.
        return role;
    }

    /**
     * Gives codecs the payload numbers configured for them. A codec is found by the name (or
     * name/clock rate) of its rtpmap line and, when the CodecToReplace has custom properties, by an
     * fmtp line that holds each of them as key=value. Its payload number changes in the m= line, in
     * its rtpmap, fmtp and rtcp-fb lines, and in the apt= of its retransmission codec; a codec that
     * held the wanted number takes the old one.
     */
    public static String modifyCodecToReplace(String sdp, List<CodecToReplace> codecsToReplace)
    {
        if (sdp == null || codecsToReplace == null || codecsToReplace.isEmpty())
            return sdp;

        List<List<String>> levels = SDPParser.splitLevels(sdp);
        // Codecs are applied in list order, so a later codec may swap away a number that an
        // earlier one just set.
        for (CodecToReplace codec : codecsToReplace)
        {
            for (int l = 1; l < levels.size(); l++)
            {
                List<String> level = levels.get(l);
                String oldPayload = findPayload(level, codec);
                // When no codec matches, or the codec already has the wanted number, there is
                // nothing to do for this level.
                if (oldPayload == null || oldPayload.equals(codec.getPayloadNumber()))
                    continue;
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Payload " + oldPayload + " of " + codec.getCodecDefinition() + " is replaced with " + codec.getPayloadNumber());
                renumberPayload(level, oldPayload, codec.getPayloadNumber());
            }
        }
        return SDPParser.joinLevels(levels);
    }

    /**
     * Returns the payload number of the first rtpmap whose codec matches the definition and whose
     * fmtp holds every custom property, or null when none does.
     */
    private static String findPayload(List<String> level, CodecToReplace codec)
    {
        for (String line : level)
        {
            Matcher matcher = Pattern.compile("a=rtpmap:(\\d+) (\\S+)").matcher(line);
            if (!matcher.matches())
                continue;
            // Names compare without regard to case: the definition "H264" matches "H264/90000",
            // "H264/90000" matches it exactly, and "H26" matches neither.
            String rtpmap = matcher.group(2).toLowerCase();
            String definition = codec.getCodecDefinition().toLowerCase();
            if (!(rtpmap.equals(definition) || rtpmap.startsWith(definition + "/")))
                continue;

            String fmtp = "";
            for (String fmtpLine : level)
            {
                // Spaces are removed and the fmtp parameters are wrapped in ";", so "a=fmtp:102
                // level-asymmetry-allowed=1;packetization-mode=1" becomes
                // ";level-asymmetry-allowed=1;packetization-mode=1;", and each property can be
                // looked for as ";key=value;".
                if (fmtpLine.startsWith("a=fmtp:" + matcher.group(1) + " "))
                    fmtp = ";" + fmtpLine.substring(fmtpLine.indexOf(' ') + 1).replace(" ", "") + ";";
            }
            boolean propertiesMatch = true;
            // An empty property map leaves propertiesMatch true, so the rtpmap name alone decides.
            for (Map.Entry<String, String> property : codec.getCustomProperties().entrySet())
                propertiesMatch &= fmtp.contains(";" + property.getKey() + "=" + property.getValue() + ";");
            if (propertiesMatch)
                return matcher.group(1);
        }
        return null;
    }

    /**
     * Swaps the old and new numbers throughout the level, so two codecs never end up with the same
     * number.
     */
    private static void renumberPayload(List<String> level, String oldPayload, String newPayload)
    {
        String[] mLine = level.get(0).split(" ");
        // Fields 0 to 2 of the m= line are media, port and protocol, and payload numbers start at
        // field 3; with old 100 and new 96, "... 96 97 100" becomes "... 100 97 96".
        for (int i = 3; i < mLine.length; i++)
            mLine[i] = swap(mLine[i], oldPayload, newPayload);
        level.set(0, String.join(" ", mLine));

        for (int i = 1; i < level.size(); i++)
        {
            // Only rtpmap, fmtp and rtcp-fb lines with a numeric payload are renumbered;
            // "a=rtcp-fb:*" and ssrc lines stay as they are.
            Matcher matcher = Pattern.compile("(a=(?:rtpmap|fmtp|rtcp-fb):)(\\d+)( .*)").matcher(level.get(i));
            if (matcher.matches())
            {
                String rest = matcher.group(3);
                Matcher apt = Pattern.compile("apt=(\\d+)").matcher(rest);
                // The first apt= in the rest of the line is swapped too, so "a=fmtp:97 apt=100"
                // becomes "a=fmtp:97 apt=96" and the retransmission codec still points at its
                // codec.
                if (apt.find())
                    rest = rest.substring(0, apt.start(1)) + swap(apt.group(1), oldPayload, newPayload) + rest.substring(apt.end(1));
                level.set(i, matcher.group(1) + swap(matcher.group(2), oldPayload, newPayload) + rest);
            }
        }
    }

    private static String swap(String payload, String oldPayload, String newPayload)
    {
        // This is a two-way swap: old becomes new, new becomes old, and any other number stays.
        return payload.equals(oldPayload) ? newPayload : payload.equals(newPayload) ? oldPayload : payload;
    }

    /**
     * The engine takes H.264 only in its own profile, Constrained Baseline (profile-iop e0), while
     * peers often offer plain Baseline (for example 42001f). A remote Baseline profile-level-id
     * gets the engine's profile and keeps its level.
     */
    public static String modifyProfileLevelIdIfNeeded(String sdp)
    {
        if (sdp == null)
            return null;

        // Matches any profile-level-id starting with 42; group 1 holds profile_idc and
        // profile-iop, and group 2 the level.
        Matcher matcher = Pattern.compile("profile-level-id=(42[0-9a-fA-F]{2})([0-9a-fA-F]{2})").matcher(sdp);
        StringBuffer modified = new StringBuffer();
        while (matcher.find())
        {
            // These are the first four characters of 42e01f, that is "42e0".
            String profile = PROFILE_LEVEL_ID_DEFAULT_FOR_WEBRTC.substring(0, 4);
            // The change is logged only when the profile really differs; an id already starting
            // 42e0 is rewritten to itself.
            if (!matcher.group(1).equalsIgnoreCase(profile))
                LogManager.log(Constants.LogLevel.TRACE, TAG, "profile-level-id " + matcher.group(1) + matcher.group(2) + " is changed to " + profile + matcher.group(2));
            // 42001f becomes 42e01f and 42001e becomes 42e01e, while ids of other profiles, such
            // as 640c1f, never match.
            matcher.appendReplacement(modified, "profile-level-id=" + profile + matcher.group(2));
        }
        // appendTail adds the text after the last match, or the whole SDP when nothing matched.
        matcher.appendTail(modified);
        return modified.toString();
    }

    /**
     * Whether the local SDP offers H.264 but none of its profile-level-ids is
     * PROFILE_LEVEL_ID_DEFAULT_FOR_WEBRTC, that is whether the engine's own profile has moved.
     */
    public static boolean checkDefaultProfileLevelIdOfWebRTCIsUpdated(String sdp)
    {
        if (sdp == null)
            return false;

        Matcher matcher = Pattern.compile("profile-level-id=([0-9a-fA-F]{6})").matcher(sdp);
        boolean found = false;
        while (matcher.find())
        {
            // Any id equal to 42e01f, ignoring case, answers false at once; otherwise true needs
            // at least one id, so an SDP without any id gives false.
            if (matcher.group(1).equalsIgnoreCase(PROFILE_LEVEL_ID_DEFAULT_FOR_WEBRTC))
                return false;
            found = true;
        }
        return found;
    }

    /**
     * A level that carries no media (direction inactive, or port 0) loses its SSRC and msid lines,
     * so that the engine makes no remote track for it.
     */
    public static String removeSSRCOfInactiveMedia(String sdp)
    {
        // A null SDP has no levels, so null is returned.
        List<List<String>> levels = SDPParser.splitLevels(sdp);
        boolean changed = false;
        for (int l = 1; l < levels.size(); l++)
        {
            List<String> level = levels.get(l);
            String[] mLine = level.get(0).split(" ");
            // level.contains needs the exact line "a=inactive", which works because splitLevels
            // has stripped "\r"; an m= line with no port field is not treated as port 0.
            if (level.contains("a=inactive") || (mLine.length > 1 && mLine[1].equals("0")))
                changed |= removeTrackLines(level);
        }
        return changed ? SDPParser.joinLevels(levels) : sdp;
    }

    /**
     * The video levels lose their SSRC and msid lines, so that setting the SDP drops the remote
     * video track.
     */
    public static String modifySDPToRemoveVideoTrack(String sdp)
    {
        List<List<String>> levels = SDPParser.splitLevels(sdp);
        boolean changed = false;
        for (int l = 1; l < levels.size(); l++)
        {
            // Audio levels keep their track lines.
            if (levels.get(l).get(0).startsWith("m=video"))
                changed |= removeTrackLines(levels.get(l));
        }
        return changed ? SDPParser.joinLevels(levels) : sdp;
    }

    /**
     * Drops every a=ssrc, a=ssrc-group and a=msid line of the level and reports whether any was
     * there, which decides whether the callers rejoin the SDP.
     */
    private static boolean removeTrackLines(List<String> level)
    {
        List<String> trackLines = new ArrayList<String>();
        for (String line : level)
        {
            if (line.startsWith("a=ssrc:") || line.startsWith("a=ssrc-group:") || line.startsWith("a=msid:"))
                trackLines.add(line);
        }
        return level.removeAll(trackLines);
    }

    /**
     * The engine's audio device, on the application context.
     */
    public static AudioDeviceModule createJavaAudioDevice()
    {
        // Built with the builder's default settings on whatever Globals.applicationContext holds
        // at call time.
        return JavaAudioDeviceModule.builder(Globals.applicationContext).createAudioDeviceModule();
    }

    /**
     * Constraints of a peer connection: SRTP keys are agreed over DTLS when Config.DTLS is set,
     * and carried in SDES crypto lines otherwise.
     */
    public static MediaConstraints createPeerConnectionConstraints()
    {
        MediaConstraints constraints = new MediaConstraints();
        // The flag is read on each call, so a change to Config.DTLS affects only peer connections
        // created afterwards.
        constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", Config.DTLS ? "true" : "false"));
        return constraints;
    }

    /*
     * Calculates the required correction for camera orientation according to its
     * current orientation and broadcasts the resulting degree. Nothing is done in
     * the CAMERA_ORIENTATION_USES_NONE mode, where the application rotates the camera.
     *
     * @param currentOrientationAngle 0 to 359, or -1 when the device lies flat
     */
    public static void setCameraOrientation(int currentOrientationAngle)
    {
        // A flat device (-1) or the NONE mode changes nothing. At angle 90, 89 / 90 rounds to 1,
        // giving 90, which is mirrored to 270. At angle 0 the result rounds to 0, is mirrored to
        // 360 and becomes 0 after the modulo. The minus one moves the step, so 45 still gives 0
        // and 46 gives 270. Results are only 0, 90, 180 or 270.
        if (Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_NONE || currentOrientationAngle == -1)
            return;

        // Convert to multiply of 90 over 45
        int rotationDegree = (int) Math.round((currentOrientationAngle - 1) / 90d) * 90;
        // Convert to mirrored
        rotationDegree = 360 - rotationDegree;

        /*
         * Should be in range of 0-270 With the algorithms implemented above it
         * is possible to return 360 That should be fixed to 0 degree
         */
        rotationDegree = rotationDegree % 360;
        // Broadcasts only on a change. The initial -100 can never result from the steps above, so
        // the first call always broadcasts.
        if (currentCameraRotation != rotationDegree)
            rotateCameraOrientationToDegree(rotationDegree);
    }

    /**
     * Rotates the camera to the degree the application gives, whatever the device's orientation.
     */
    public static void setManualCameraOrientation(int degree)
    {
        // This skips the mode and flat checks but records the degree, so a later automatic call
        // with the same degree is not broadcast again.
        rotateCameraOrientationToDegree(degree);
    }

    /*
     * Broadcasts an Intent with the degree as extra data, which the camera capturer
     * of the engine receives.
     * @param degree
     */
    private static void rotateCameraOrientationToDegree(int degree)
    {
        // The degree is stored before the context check, so a degree dropped for want of a context
        // counts as sent, and setCameraOrientation will not repeat it until the angle changes.
        currentCameraRotation = degree;
        if (Globals.applicationContext == null)
        {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "No application context, camera rotation " + degree + " is not sent");
            return;
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Broadcasting camera rotate orientation for degree " + degree);

        Intent intentOrientationChanged = new Intent();
        // A receiver must register for this exact action and read the degree as an int under
        // "DEGREE".
        intentOrientationChanged.setAction("org.webrtc.ROTATE_RECEIVER");
        intentOrientationChanged.putExtra("DEGREE", degree);
        // The Intent names no component or package, so any receiver registered for the action gets
        // it.
        Globals.applicationContext.sendBroadcast(intentOrientationChanged);
    }
}
