/*
 * Holds the audio and video codec lists as enum arrays. The no-argument constructor fills in a
 * default priority order, while the other constructor and the setters store the given arrays as
 * they are.
 */
package com.ixroto.mobile.api.utilities;

public class CodecSet {

  public enum AudioCodecType {
    AC_PCMA, AC_PCMU, AC_OPUS, AC_ISAC, AC_G722, AC_ILBC
  };

  public enum VideoCodecType {
    VC_VP8, VC_VP9, VC_H264
  };

  /**
   * Public, so callers can read or replace these arrays directly; the class keeps the reference it
   * is given rather than a copy.
   */
  public AudioCodecType[]  audioCodecs;
  public VideoCodecType[]  videoCodecs;


  public void setAudioCodecs(AudioCodecType[] audioCodecs) {
    this.audioCodecs = audioCodecs;
  }

  public void setVideoCodecs(VideoCodecType[] videoCodecs) {
    this.videoCodecs = videoCodecs;
  }

  public CodecSet(AudioCodecType[] audioCodecs, VideoCodecType[] videoCodecs){
    this.audioCodecs = audioCodecs;
    this.videoCodecs = videoCodecs;
  }

  public CodecSet() {
    // Array order is the priority order: Opus first, then G722, PCMA, PCMU, ISAC and iLBC, with
    // VP8 as the only video codec.
    AudioCodecType[] prioritisedAudioCodecs = new AudioCodecType[] {
            AudioCodecType.AC_OPUS, AudioCodecType.AC_G722, AudioCodecType.AC_PCMA,
            AudioCodecType.AC_PCMU, AudioCodecType.AC_ISAC, AudioCodecType.AC_ILBC};
    VideoCodecType[] prioritisedVideoCodecs = new VideoCodecType[] {
            VideoCodecType.VC_VP8};
    this.audioCodecs = prioritisedAudioCodecs;
    this.videoCodecs = prioritisedVideoCodecs;
  }
}
