/*
 * Stand-in for the WebRTC media engine's org.webrtc.PeerConnection (the engine can't run here).
 * No media flows. It writes offers and answers from its local streams' tracks (audio and video
 * m-lines with their codecs, ICE ufrag and pwd, a DTLS fingerprint or SDES crypto, an SSRC per
 * track), keeps the descriptions it is given and follows the JSEP signaling states. Once a local
 * description with new ICE credentials is set it reports one loopback host candidate and then
 * gathering complete; ICE counts as connected once both descriptions are set and the remote side
 * has given a candidate. Remote streams come and go with the remote description's msid lines.
 * Every observer is called on the factory's signaling thread, as the engine does.
 */
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {

    public enum TcpCandidatePolicy {
        ENABLED, DISABLED
    }

    public enum BundlePolicy {
        BALANCED, MAXBUNDLE, MAXCOMPAT
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE, REQUIRE
    }

    public enum IceTransportsType {
        NONE, RELAY, NOHOST, ALL
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Of these settings the stub reads only iceTransportsType; the servers and the bundle,
     * rtcp-mux and TCP policies change nothing, unlike in the engine, which uses them for
     * gathering and negotiation.
     */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final String TAG = "PeerConnection";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Payload type, rtpmap and fmtp (or null) of the codecs offered, in the engine's order.
     */
    private static final String[][] AUDIO_CODECS = {
            {"111", "opus/48000/2", "minptime=10;useinbandfec=1"}, {"103", "ISAC/16000", null},
            {"9", "G722/8000", null}, {"102", "ILBC/8000", null}, {"0", "PCMU/8000", null},
            {"8", "PCMA/8000", null}, {"126", "telephone-event/8000", null}};
    private static final String[][] VIDEO_CODECS = {
            {"96", "VP8/90000", null}, {"97", "rtx/90000", "apt=96"},
            {"98", "VP9/90000", null}, {"99", "rtx/90000", "apt=98"},
            {"100", "H264/90000", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f"},
            {"101", "rtx/90000", "apt=100"}};
    private static final List<String> CODEC_NAMES = Arrays.asList("opus", "isac", "g722", "ilbc", "pcmu", "pcma",
            "telephone-event", "vp8", "vp9", "h264", "rtx");
    private static final Pattern SSRC_MSID = Pattern.compile("a=ssrc:\\d+ msid:(\\S+) (\\S+)");

    private final PeerConnectionFactory factory;
    private final RTCConfiguration configuration;
    private final boolean dtls;
    private final Observer observer;
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<String> remoteCandidates = new ArrayList<>();
    private final Map<String, String> cryptoKeys = new LinkedHashMap<>();
    /**
     * Unlike the engine, whose fingerprint is the digest of its DTLS certificate, this stub uses
     * random bytes with no certificate behind them.
     */
    private final String fingerprint = randomHex(32);
    private final String cname = randomToken(16);
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private final int port = 49152 + random.nextInt(16383);
    private int sessionVersion = 1;
    private String iceUfrag = randomToken(4);
    private String icePwd = randomToken(24);
    private String gatheredUfrag;
    private String localCandidate;
    private String connectedPair;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile boolean closed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration configuration, boolean dtls, Observer observer) {
        this.factory = factory;
        this.configuration = configuration;
        this.dtls = dtls;
        this.observer = observer;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    /**
     * Unlike the library, which returns false when the connection is closed or the engine refuses
     * the stream, this stub always adds and returns true, so a closed connection still takes the
     * stream and the same stream can be listed twice.
     */
    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        factory.post(observer::onRenegotiationNeeded);
        return true;
    }

    /**
     * Unlike the engine, this stub does not call onRenegotiationNeeded when a stream is removed,
     * so the SDK gets no prompt to send a new offer.
     */
    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    /**
     * IceRestart "true" makes new ICE credentials; OfferToReceiveAudio and OfferToReceiveVideo
     * say whether the offer asks for that media (without them it does).
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints mediaConstraints) {
        final MediaConstraints constraints = mediaConstraints != null ? mediaConstraints : new MediaConstraints();
        factory.post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            if ("true".equals(constraints.get("IceRestart"))) {
                iceUfrag = randomToken(4);
                icePwd = randomToken(24);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, withCandidates(writeOffer(constraints))));
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is closed.");
            } else if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, withCandidates(writeAnswer())));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        factory.post(() -> {
            SignalingState next = nextState(true, sdp.type);
            if (refused(sdpObserver, "local", sdp, next)) {
                return;
            }
            iceUfrag = attribute(lines(sdp.description), "ice-ufrag");
            icePwd = attribute(lines(sdp.description), "ice-pwd");
            localDescription = new SessionDescription(sdp.type, withCandidates(sdp.description));
            Logging.d(TAG, "Local " + sdp.type + " is set");
            setSignalingState(next);
            boolean gather = !iceUfrag.equals(gatheredUfrag);
            if (gather) {
                setIceGatheringState(IceGatheringState.GATHERING);
            }
            sdpObserver.onSetSuccess();
            if (gather) {
                gatherCandidates();
            }
            checkIceConnection();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        factory.post(() -> {
            SignalingState next = nextState(false, sdp.type);
            if (refused(sdpObserver, "remote", sdp, next)) {
                return;
            }
            String previousUfrag = remoteDescription == null ? null : attribute(lines(remoteDescription.description), "ice-ufrag");
            remoteDescription = sdp;
            if (!Objects.equals(previousUfrag, attribute(lines(sdp.description), "ice-ufrag"))) {
                // The remote side restarted ICE: its earlier candidates are gone.
                remoteCandidates.clear();
            }
            Logging.d(TAG, "Remote " + sdp.type + " is set");
            setSignalingState(next);
            updateRemoteStreams();
            sdpObserver.onSetSuccess();
            checkIceConnection();
        });
    }

    /**
     * False when no remote description is set yet.
     */
    public boolean addIceCandidate(final IceCandidate candidate) {
        if (closed || remoteDescription == null) {
            return false;
        }
        // Unlike the engine, which parses the candidate and refuses a malformed one, this stub
        // keeps the text as given: any string, even an empty one, counts as a remote candidate and
        // can take ICE to CONNECTED.
        factory.post(() -> {
            remoteCandidates.add(candidate.sdp);
            checkIceConnection();
        });
        return true;
    }

    /**
     * Reports on each local and remote track (or only the one given) and, once ICE is connected,
     * on the candidate pair. No media flows, so the byte and packet counts stay 0.
     */
    public boolean getStats(final StatsObserver statsObserver, final MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        factory.post(() -> {
            double now = System.currentTimeMillis();
            List<StatsReport> reports = new ArrayList<>();
            for (String kind : Arrays.asList("audio", "video")) {
                for (MediaStreamTrack local : localTracks(kind).keySet()) {
                    if (track == null || track == local) {
                        reports.add(new StatsReport("ssrc_" + local.ssrc + "_send", "ssrc", now, values("ssrc", Long.toString(local.ssrc),
                                "googTrackId", local.id(), "mediaType", kind, "bytesSent", "0", "packetsSent", "0")));
                    }
                }
            }
            for (MediaStream stream : remoteStreams.values()) {
                List<MediaStreamTrack> tracks = new ArrayList<>(Arrays.asList(stream.audioTracks.toArray(new MediaStreamTrack[0])));
                tracks.addAll(Arrays.asList(stream.videoTracks.toArray(new MediaStreamTrack[0])));
                for (MediaStreamTrack remote : tracks) {
                    if (track == null || track == remote) {
                        reports.add(new StatsReport("ssrc_" + remote.id() + "_recv", "ssrc", now, values("googTrackId", remote.id(),
                                "mediaType", remote.kind(), "bytesReceived", "0", "packetsReceived", "0")));
                    }
                }
            }
            if (track == null && iceConnectionState == IceConnectionState.CONNECTED) {
                String remote = remoteCandidates.isEmpty() ? candidateIn(remoteDescription.description) : remoteCandidates.get(0);
                String[] fields = remote == null ? new String[0] : remote.split(" ");
                reports.add(new StatsReport("Conn-0-1-0", "googCandidatePair", now, values("googActiveConnection", "true",
                        "googLocalAddress", "127.0.0.1:" + port,
                        "googRemoteAddress", fields.length > 5 ? fields[4] + ":" + fields[5] : "",
                        "googTransportType", "udp", "bytesSent", "0", "bytesReceived", "0")));
            }
            statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        });
        return true;
    }

    /**
     * Unlike the library, which returns an unmodifiable list of senders kept by the connection,
     * this stub builds a new modifiable list with new RtpSender objects from the local streams'
     * tracks on every call.
     */
    public List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (String kind : Arrays.asList("audio", "video")) {
            for (MediaStreamTrack track : localTracks(kind).keySet()) {
                senders.add(new RtpSender(this, track));
            }
        }
        return senders;
    }

    /**
     * Tones can go out on a local audio track once the call is negotiated and the remote side
     * takes telephone-event.
     */
    boolean canInsertDtmf(MediaStreamTrack track) {
        SessionDescription remote = remoteDescription;
        if (closed || localDescription == null || remote == null || !localTracks("audio").containsKey(track)) {
            return false;
        }
        for (List<String> section : sections(lines(remote.description))) {
            if (kind(section).equals("audio") && !rejected(section) && String.join("\n", section).contains(" telephone-event/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until the signaling thread has closed the connection and told the observer.
     */
    public void close() {
        factory.invoke(() -> {
            if (closed) {
                return;
            }
            closed = true;
            setIceConnectionState(IceConnectionState.CLOSED);
            setIceGatheringState(IceGatheringState.COMPLETE);
            setSignalingState(SignalingState.CLOSED);
        });
    }

    /**
     * Unlike the library, which also disposes each local stream and its senders, this stub only
     * drops the streams from its list, so their tracks stay usable.
     */
    public void dispose() {
        close();
        localStreams.clear();
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void setIceGatheringState(IceGatheringState state) {
        if (iceGatheringState != state) {
            iceGatheringState = state;
            observer.onIceGatheringChange(state);
        }
    }

    private void setIceConnectionState(IceConnectionState state) {
        if (iceConnectionState != state) {
            iceConnectionState = state;
            observer.onIceConnectionChange(state);
        }
    }

    /**
     * Tells the observer why the description can't be set, if it can't.
     */
    private boolean refused(SdpObserver sdpObserver, String side, SessionDescription sdp, SignalingState next) {
        String error = closed ? "PeerConnection is closed." : check(sdp.description);
        if (error == null && next == null) {
            error = "Called in wrong state: " + signalingState;
        }
        if (error != null) {
            sdpObserver.onSetFailure("Failed to set " + side + " " + sdp.type.name().toLowerCase(Locale.ROOT) + " sdp: " + error);
        }
        return error != null;
    }

    /**
     * The JSEP state that setting a description of this type leads to, or null where the current
     * state does not allow it.
     */
    private SignalingState nextState(boolean local, SessionDescription.Type type) {
        SignalingState state = signalingState;
        if (type == SessionDescription.Type.OFFER) {
            if (local) {
                return state == SignalingState.STABLE || state == SignalingState.HAVE_LOCAL_OFFER ? SignalingState.HAVE_LOCAL_OFFER : null;
            }
            return state == SignalingState.STABLE || state == SignalingState.HAVE_REMOTE_OFFER ? SignalingState.HAVE_REMOTE_OFFER : null;
        }
        boolean answering = local ? state == SignalingState.HAVE_REMOTE_OFFER || state == SignalingState.HAVE_LOCAL_PRANSWER
                : state == SignalingState.HAVE_LOCAL_OFFER || state == SignalingState.HAVE_REMOTE_PRANSWER;
        if (!answering) {
            return null;
        }
        if (type == SessionDescription.Type.ANSWER) {
            return SignalingState.STABLE;
        }
        return local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
    }

    /**
     * Why the text can't be used as a description, or null: it needs a version line, a media
     * section, ICE credentials and keying (a fingerprint with DTLS, a crypto line with SDES).
     */
    private String check(String sdp) {
        if (sdp == null || !sdp.startsWith("v=0")) {
            return "Failed to parse SessionDescription.";
        }
        List<String> lines = lines(sdp);
        List<String> session = sessionLines(lines);
        List<List<String>> sections = sections(lines);
        if (sections.isEmpty()) {
            return "Failed to parse SessionDescription. No media section.";
        }
        for (List<String> section : sections) {
            if (rejected(section)) {
                continue;
            }
            if (attribute(section, "ice-ufrag") == null && attribute(session, "ice-ufrag") == null) {
                return "Called with SDP without ice-ufrag in " + kind(section) + ".";
            }
            if (dtls && attribute(section, "fingerprint") == null && attribute(session, "fingerprint") == null) {
                return "Called with SDP without DTLS fingerprint.";
            }
            if (!dtls && attribute(section, "crypto") == null) {
                return "Called with SDP without SDES crypto.";
            }
        }
        return null;
    }

    private String writeOffer(MediaConstraints constraints) {
        // Sections already negotiated keep their place; audio and video follow when asked for.
        Map<String, String> kinds = new LinkedHashMap<>();
        if (localDescription != null) {
            for (List<String> section : sections(lines(localDescription.description))) {
                kinds.put(mid(section), kind(section));
            }
        }
        for (String kind : Arrays.asList("audio", "video")) {
            if (!kinds.containsValue(kind) && (!localTracks(kind).isEmpty() || "true".equals(receive(constraints, kind)))) {
                kinds.put(kind, kind);
            }
        }
        StringBuilder sdp = new StringBuilder();
        writeSessionLines(sdp, new ArrayList<>(kinds.keySet()));
        for (Map.Entry<String, String> entry : kinds.entrySet()) {
            String kind = entry.getValue();
            boolean send = !localTracks(kind).isEmpty();
            boolean receive = !"false".equals(receive(constraints, kind));
            List<String> codecLines = new ArrayList<>();
            StringBuilder formats = new StringBuilder();
            for (String[] codec : kind.equals("audio") ? AUDIO_CODECS : VIDEO_CODECS) {
                formats.append(formats.length() > 0 ? " " : "").append(codec[0]);
                codecLines.add("a=rtpmap:" + codec[0] + " " + codec[1]);
                if (codec[2] != null) {
                    codecLines.add("a=fmtp:" + codec[0] + " " + codec[2]);
                }
                if (kind.equals("video") && !codec[1].startsWith("rtx")) {
                    for (String feedback : Arrays.asList("goog-remb", "ccm fir", "nack", "nack pli")) {
                        codecLines.add("a=rtcp-fb:" + codec[0] + " " + feedback);
                    }
                }
            }
            writeMediaSection(sdp, kind, entry.getKey(), direction(send, receive), formats.toString(), codecLines, "actpass");
        }
        return sdp.toString();
    }

    private static String receive(MediaConstraints constraints, String kind) {
        return constraints.get(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
    }

    /**
     * Each remote section is answered in turn with the codecs both sides have, under the remote
     * payload types; a section without one is rejected.
     */
    private String writeAnswer() {
        List<String> remoteLines = lines(remoteDescription.description);
        List<List<String>> remoteSections = sections(remoteLines);
        List<String> bundle = new ArrayList<>();
        List<List<String>> codecLines = new ArrayList<>();
        List<String> formats = new ArrayList<>();
        for (List<String> section : remoteSections) {
            List<String> lines = new ArrayList<>();
            String kept = answerCodecs(section, lines);
            codecLines.add(lines);
            formats.add(kept);
            if (kept != null) {
                bundle.add(mid(section));
            }
        }
        StringBuilder sdp = new StringBuilder();
        writeSessionLines(sdp, attribute(sessionLines(remoteLines), "group") != null ? bundle : new ArrayList<>());
        for (int i = 0; i < remoteSections.size(); i++) {
            List<String> section = remoteSections.get(i);
            String kind = kind(section);
            if (formats.get(i) == null) {
                String[] mLine = section.get(0).split(" ", 4);
                line(sdp, "m=" + kind + " 0 " + profile() + " " + (mLine.length > 3 ? mLine[3] : "0"));
                line(sdp, "c=IN IP4 0.0.0.0");
                line(sdp, "a=mid:" + mid(section));
                line(sdp, "a=inactive");
                continue;
            }
            String remoteDirection = direction(section);
            boolean send = !localTracks(kind).isEmpty() && (remoteDirection.equals("sendrecv") || remoteDirection.equals("recvonly"));
            boolean receive = remoteDirection.equals("sendrecv") || remoteDirection.equals("sendonly");
            String setup = "active".equals(attribute(section, "setup")) ? "passive" : "active";
            writeMediaSection(sdp, kind, mid(section), direction(send, receive), formats.get(i), codecLines.get(i), setup);
        }
        return sdp.toString();
    }

    /**
     * The payload types of the section that this side can take, space separated, with their
     * rtpmap, fmtp and rtcp-fb lines added to the list; null when none is a media codec.
     */
    private static String answerCodecs(List<String> section, List<String> codecLines) {
        String kind = kind(section);
        String[] mLine = section.get(0).split(" ");
        if (rejected(section) || !(kind.equals("audio") || kind.equals("video")) || mLine.length < 4) {
            return null;
        }
        List<String> kept = new ArrayList<>();
        boolean media = false;
        for (String payload : Arrays.copyOfRange(mLine, 3, mLine.length)) {
            String rtpmap = payloadAttribute(section, "rtpmap", payload);
            String name = rtpmap != null ? rtpmap.split("/")[0].trim() : payload.equals("0") ? "PCMU" : payload.equals("8") ? "PCMA"
                    : payload.equals("9") ? "G722" : "";
            String fmtp = payloadAttribute(section, "fmtp", payload);
            if (!CODEC_NAMES.contains(name.toLowerCase(Locale.ROOT))
                    || (name.equalsIgnoreCase("rtx") && (fmtp == null || !kept.contains(fmtp.replaceAll(".*apt=(\\d+).*", "$1"))))) {
                continue;
            }
            kept.add(payload);
            media |= !name.equalsIgnoreCase("rtx") && !name.equalsIgnoreCase("telephone-event");
            codecLines.add("a=rtpmap:" + payload + " " + (rtpmap != null ? rtpmap : name + (kind.equals("audio") ? "/8000" : "/90000")));
            for (String line : section) {
                if (line.startsWith("a=fmtp:" + payload + " ") || line.startsWith("a=rtcp-fb:" + payload + " ")) {
                    codecLines.add(line);
                }
            }
        }
        return media ? String.join(" ", kept) : null;
    }

    private void writeSessionLines(StringBuilder sdp, List<String> bundle) {
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + sessionVersion++ + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        if (!bundle.isEmpty()) {
            line(sdp, "a=group:BUNDLE " + String.join(" ", bundle));
        }
        StringBuilder streams = new StringBuilder();
        for (MediaStream stream : localStreams) {
            streams.append(" ").append(stream.getId());
        }
        line(sdp, "a=msid-semantic: WMS" + streams);
    }

    private void writeMediaSection(StringBuilder sdp, String kind, String mid, String direction, String formats,
                                   List<String> codecLines, String setup) {
        line(sdp, "m=" + kind + " 9 " + profile() + " " + formats);
        line(sdp, "c=IN IP4 0.0.0.0");
        line(sdp, "a=rtcp:9 IN IP4 0.0.0.0");
        line(sdp, "a=ice-ufrag:" + iceUfrag);
        line(sdp, "a=ice-pwd:" + icePwd);
        if (dtls) {
            line(sdp, "a=fingerprint:sha-256 " + fingerprint);
            line(sdp, "a=setup:" + setup);
        }
        line(sdp, "a=mid:" + mid);
        line(sdp, "a=" + direction);
        line(sdp, "a=rtcp-mux");
        for (String codecLine : codecLines) {
            line(sdp, codecLine);
        }
        if (!dtls) {
            // The engine numbers its first crypto line 0.
            line(sdp, "a=crypto:0 AES_CM_128_HMAC_SHA1_80 inline:" + cryptoKeys.computeIfAbsent(kind, k -> randomKey()));
        }
        if (direction.equals("sendrecv") || direction.equals("sendonly")) {
            for (Map.Entry<MediaStreamTrack, MediaStream> entry : localTracks(kind).entrySet()) {
                String ssrc = "a=ssrc:" + entry.getKey().ssrc + " ";
                line(sdp, ssrc + "cname:" + cname);
                line(sdp, ssrc + "msid:" + entry.getValue().getId() + " " + entry.getKey().id());
                line(sdp, ssrc + "mslabel:" + entry.getValue().getId());
                line(sdp, ssrc + "label:" + entry.getKey().id());
            }
        }
    }

    private String profile() {
        return dtls ? "UDP/TLS/RTP/SAVPF" : "RTP/SAVPF";
    }

    /**
     * The local tracks of this kind, each with its stream; the lists are read without locking,
     * as the SDK may change them on its own thread.
     */
    private Map<MediaStreamTrack, MediaStream> localTracks(String kind) {
        Map<MediaStreamTrack, MediaStream> tracks = new LinkedHashMap<>();
        for (MediaStream stream : localStreams) {
            for (Object track : kind.equals("audio") ? stream.audioTracks.toArray() : stream.videoTracks.toArray()) {
                if (track != null) {
                    tracks.put((MediaStreamTrack) track, stream);
                }
            }
        }
        return tracks;
    }

    private void gatherCandidates() {
        gatheredUfrag = iceUfrag;
        localCandidate = null;
        // The ICE servers are never contacted: with any transport type other than ALL no candidate
        // is gathered, whereas the engine would gather relay or server-reflexive candidates from
        // those servers.
        if (configuration.iceTransportsType == IceTransportsType.ALL) {
            localCandidate = "candidate:" + ((iceUfrag.hashCode() & 0x7fffffff) % 1000000000) + " 1 udp 2122260223 127.0.0.1 " + port
                    + " typ host generation 0 ufrag " + iceUfrag + " network-id 1";
        }
        SessionDescription local = localDescription;
        localDescription = new SessionDescription(local.type, withCandidates(local.description));
        if (localCandidate != null) {
            observer.onIceCandidate(new IceCandidate(mid(sections(lines(local.description)).get(0)), 0, localCandidate));
        }
        setIceGatheringState(IceGatheringState.COMPLETE);
    }

    /**
     * The text with the gathered candidate in each live section, whose address and port become
     * the candidate's, as the engine writes them once gathering is done.
     */
    private String withCandidates(String sdp) {
        List<String> lines = lines(sdp);
        if (localCandidate == null || !iceUfrag.equals(gatheredUfrag) || !gatheredUfrag.equals(attribute(lines, "ice-ufrag"))) {
            return sdp;
        }
        StringBuilder text = new StringBuilder();
        for (String line : sessionLines(lines)) {
            line(text, line);
        }
        for (List<String> section : sections(lines)) {
            boolean live = !rejected(section);
            boolean added = !live || section.contains("a=" + localCandidate);
            for (String line : section) {
                if (live && line.startsWith("m=")) {
                    String[] fields = line.split(" ", 3);
                    line = fields[0] + " " + port + " " + fields[2];
                } else if (live && line.equals("c=IN IP4 0.0.0.0")) {
                    line = "c=IN IP4 127.0.0.1";
                } else if (live && line.startsWith("a=rtcp:")) {
                    line = "a=rtcp:" + port + " IN IP4 127.0.0.1";
                }
                line(text, line);
                if (!added && (line.startsWith("a=rtcp:") || (line.startsWith("c=") && attribute(section, "rtcp") == null))) {
                    line(text, "a=" + localCandidate);
                    added = true;
                }
            }
        }
        return text.toString();
    }

    private void checkIceConnection() {
        SessionDescription remote = remoteDescription;
        if (closed || localDescription == null || remote == null || localCandidate == null || !iceUfrag.equals(gatheredUfrag)) {
            return;
        }
        String remoteUfrag = attribute(lines(remote.description), "ice-ufrag");
        if (remoteUfrag == null || (remoteCandidates.isEmpty() && candidateIn(remote.description) == null)) {
            return;
        }
        String pair = iceUfrag + " " + remoteUfrag;
        if (!pair.equals(connectedPair)) {
            connectedPair = pair;
            setIceConnectionState(IceConnectionState.CHECKING);
            observer.onIceConnectionReceivingChange(true);
            setIceConnectionState(IceConnectionState.CONNECTED);
        }
    }

    /**
     * Remote streams follow the msid lines of the sections the remote side sends: new streams are
     * added, gone ones removed, and a kept stream's track changes go to its stream observer.
     */
    private void updateRemoteStreams() {
        Map<String, Map<String, String>> wanted = new LinkedHashMap<>();
        for (List<String> section : sections(lines(remoteDescription.description))) {
            String direction = direction(section);
            String kind = kind(section);
            if (rejected(section) || !(direction.equals("sendrecv") || direction.equals("sendonly"))
                    || !(kind.equals("audio") || kind.equals("video"))) {
                continue;
            }
            for (String line : section) {
                Matcher matcher = SSRC_MSID.matcher(line);
                if (matcher.matches()) {
                    wanted.computeIfAbsent(matcher.group(1), k -> new LinkedHashMap<>()).put(matcher.group(2), kind);
                } else if (line.startsWith("a=msid:")) {
                    String[] ids = line.substring(7).split(" ");
                    wanted.computeIfAbsent(ids[0], k -> new LinkedHashMap<>()).put(ids.length > 1 ? ids[1] : kind, kind);
                }
            }
        }
        for (MediaStream stream : new ArrayList<>(remoteStreams.values())) {
            if (!wanted.containsKey(stream.getId())) {
                remoteStreams.remove(stream.getId());
                observer.onRemoveStream(stream);
            }
        }
        for (Map.Entry<String, Map<String, String>> entry : wanted.entrySet()) {
            MediaStream stream = remoteStreams.get(entry.getKey());
            boolean added = stream == null;
            if (added) {
                stream = new MediaStream(entry.getKey());
                remoteStreams.put(entry.getKey(), stream);
            }
            List<MediaStreamTrack> tracks = new ArrayList<>(Arrays.asList(stream.audioTracks.toArray(new MediaStreamTrack[0])));
            tracks.addAll(Arrays.asList(stream.videoTracks.toArray(new MediaStreamTrack[0])));
            for (MediaStreamTrack track : tracks) {
                if (!track.kind().equals(entry.getValue().remove(track.id()))) {
                    if (track instanceof AudioTrack) {
                        stream.removeTrack((AudioTrack) track);
                    } else {
                        stream.removeTrack((VideoTrack) track);
                    }
                    stream.notifyTrackChange(false, track);
                }
            }
            for (Map.Entry<String, String> newTrack : entry.getValue().entrySet()) {
                MediaStreamTrack track;
                if (newTrack.getValue().equals("audio")) {
                    track = new AudioTrack(newTrack.getKey());
                    stream.addTrack((AudioTrack) track);
                } else {
                    track = new VideoTrack(newTrack.getKey(), null);
                    stream.addTrack((VideoTrack) track);
                }
                if (!added) {
                    stream.notifyTrackChange(true, track);
                }
            }
            if (added) {
                observer.onAddStream(stream);
            }
        }
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    private static String direction(List<String> section) {
        for (String line : section) {
            if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                return line.substring(2);
            }
        }
        return "sendrecv";
    }

    private static List<String> lines(String sdp) {
        List<String> lines = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static List<String> sessionLines(List<String> lines) {
        List<String> session = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("m=")) {
                break;
            }
            session.add(line);
        }
        return session;
    }

    private static List<List<String>> sections(List<String> lines) {
        List<List<String>> sections = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("m=")) {
                sections.add(new ArrayList<>());
            }
            if (!sections.isEmpty()) {
                sections.get(sections.size() - 1).add(line);
            }
        }
        return sections;
    }

    /**
     * The value of the first "a=name:value" line, or null.
     */
    private static String attribute(List<String> lines, String name) {
        for (String line : lines) {
            if (line.startsWith("a=" + name + ":")) {
                return line.substring(name.length() + 3);
            }
        }
        return null;
    }

    /**
     * The rest of the first "a=name:payload ..." line, or null.
     */
    private static String payloadAttribute(List<String> section, String name, String payload) {
        String prefix = "a=" + name + ":" + payload + " ";
        for (String line : section) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length());
            }
        }
        return null;
    }

    private static String kind(List<String> section) {
        return section.get(0).substring(2).split(" ")[0];
    }

    private static boolean rejected(List<String> section) {
        String[] fields = section.get(0).split(" ");
        return fields.length < 2 || fields[1].equals("0");
    }

    private static String mid(List<String> section) {
        String mid = attribute(section, "mid");
        return mid != null ? mid : kind(section);
    }

    private static String candidateIn(String sdp) {
        String candidate = attribute(lines(sdp), "candidate");
        return candidate == null ? null : "candidate:" + candidate;
    }

    private static StatsReport.Value[] values(String... namesAndValues) {
        StatsReport.Value[] values = new StatsReport.Value[namesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StatsReport.Value(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        }
        return values;
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    private static String randomToken(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return token.toString();
    }

    private static String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(i > 0 ? ":" : "").append(String.format("%02X", random.nextInt(256)));
        }
        return hex.toString();
    }

    private static String randomKey() {
        byte[] key = new byte[30];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }
}
