package com.ixroto.mobile.api.utilities;

public class AudioCodecConfiguration {

	private final String TAG = "AudioCodecConfiguration";

	public enum DefaultConfigurationType {
		MOBILESDK_PREFERRED_SET, WEBRTC_DEFAULT_SET
	};

	/**
	 * -1 means unset. getOpusFmtpLine then omits the parameter and leaves it to the WebRTC
	 * defaults.
	 */
	private int maxAverageBitRate = -1;

	private int maxPlaybackRate = -1;

	private int ptime = -1;

	private boolean fec = true;

	private boolean dtx = false;

	// Wideband(16kHz) 20kbps Opus with inband fec
	private final int MOBILESDK_PREFERRED_MAX_AVERAGE_BITRATE = 20000;

	private final int MOBILESDK_PREFERRED_PLAYBACK_RATE = 16000;

	private final int MOBILESDK_PREFERRED_DEFAULT_PTIME = 60;

	/**
	 * With WEBRTC_DEFAULT_SET the field defaults stay: all values -1, FEC on and DTX off.
	 */
	public AudioCodecConfiguration(DefaultConfigurationType defaultSet) {
		if (defaultSet == DefaultConfigurationType.MOBILESDK_PREFERRED_SET) {
			this.maxAverageBitRate = MOBILESDK_PREFERRED_MAX_AVERAGE_BITRATE;
			this.maxPlaybackRate = MOBILESDK_PREFERRED_PLAYBACK_RATE;
			this.ptime = MOBILESDK_PREFERRED_DEFAULT_PTIME;
			this.fec = true;
			this.dtx = true;
		}

	}

	/**
	 * Returns the fmtp line for the opus
	 *
	 */
	public String getOpusFmtpLine() {
		String fmtpLine = "minptime=3;";
		fmtpLine += "useinbandfec=" + (this.fec == true ? "1" : "0") + ";";

		if (maxPlaybackRate != -1) {
			fmtpLine += "maxplaybackrate=" + String.valueOf(this.maxPlaybackRate) + ";";
		}

		if (maxAverageBitRate != -1) {
			fmtpLine += "maxaveragebitrate=" + String.valueOf(this.maxAverageBitRate) + ";";
		}

		if (this.dtx == true) {
			fmtpLine += "usedtx=1;";
		}

		// Strips the final character, which is always the trailing ';' because useinbandfec is
		// always appended. With the preferred set the result is
		// "minptime=3;useinbandfec=1;maxplaybackrate=16000;maxaveragebitrate=20000;usedtx=1".
		// ptime is not written into this line.
		fmtpLine = fmtpLine.replaceFirst(".$", "");

		return fmtpLine;
	}

	/**
	 *
	 * This field is allowed values = 6000 => 510000
	 * Value of -1 indicates not set, WebRTC defaults will take care of the
	 * specification of this parameter
	 */
	public void setOpusMaxAverageBitRate(int maxAverageBitRate) {
		// A value outside the range that is not -1 is only logged. The previous value is kept and
		// nothing is thrown.
		if (maxAverageBitRate >= 6000 && maxAverageBitRate <= 510000) {
			this.maxAverageBitRate = maxAverageBitRate;
			LogManager.log(Constants.LogLevel.INFO, TAG, "MaxAverageBitRate set as: " + maxAverageBitRate);

		} else {
			if (maxAverageBitRate == -1) {
				this.maxAverageBitRate = maxAverageBitRate;
				LogManager.log(Constants.LogLevel.INFO, TAG, "MaxAverageBitRate set as -1 , WebRTC defaults will be use for this parameter");
			} else
				LogManager.log(Constants.LogLevel.ERROR, TAG, "MaxAverageBitRate couldn't set because it is not in specified range.");
		}

	}

	/**
	 *
	 * Possible values for ptime are 3, 5, 10, 20, 40, 60, or an arbitrary
	 * multiple of an Opus frame size rounded up to the next full integer value,
     * up to a maximum value of 120. Ie.(3-120)
	 * Value of -1 indicates not set, WebRTC defaults will take care of the
	 * specification of this parameter
	 */
    public void setPtime(int ptime) {
        if (ptime >= 3 && ptime <= 120) {
            // For an int, ptime % 2.5 == 0 holds for multiples of 5, and (ptime - 0.5) % 2.5 == 0
            // holds for 3, 8, 13 and so on. So values ending in 0, 3, 5 or 8 pass, e.g. 3, 5, 8,
            // 10. Values such as 4 or 7 are rejected, logged, and the old value is kept.
            if (((ptime - 0.5) % 2.5 == 0) || (ptime % 2.5 == 0)) {
                this.ptime = ptime;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Ptime set as: " + ptime);
            } else {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Possible values for ptime are 3, 5, 10, 20, 40, 60, or an arbitrary\n" +
                        "      multiple of an Opus frame size rounded up to the next full integer\n" +
                        "      value, up to a maximum value of 120.");
            }

        } else {
            if (ptime == -1) {
                this.ptime = ptime;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Ptime set as -1 , WebRTC defaults will be use for this parameter");
            } else
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Ptime couldn't set because it is not in specified range.");
        }

    }

	/**
	 * Set it true if use of FEC will be allowed
	 *
	 */
	public void setOpusFec(boolean fec) {
		this.fec = fec;
		LogManager.log(Constants.LogLevel.INFO, TAG, "FEC set as: " + fec);
	}

	/**
	 * Set it true if use of DTX will be allowed
	 *
	 */
	public void setOpusDtx(boolean dtx) {
		this.dtx = dtx;
		LogManager.log(Constants.LogLevel.INFO, TAG, "DTX set as: " + dtx);
	}

	/**
	 *
	 * This field is allowed values = 8000 =>48000, -1 indicates not set,
	 * so WebRTC defaults will be use for this parameter
	 */
	public void setOpusMaxPlaybackRate(int maxPlaybackRate) {
		// As with the other setters, a rejected value leaves the current one in place.
		if (maxPlaybackRate >= 8000 && maxPlaybackRate <= 48000) {
			this.maxPlaybackRate = maxPlaybackRate;
			LogManager.log(Constants.LogLevel.INFO, TAG, "MaxPlaybackRate set as: " + maxPlaybackRate);
		} else {
			if (maxPlaybackRate == -1) {
				this.maxPlaybackRate = maxPlaybackRate;
				LogManager.log(Constants.LogLevel.INFO, TAG, "MaxPlayBackRate set as -1 , WebRTC defaults will be use for this parameter");
			} else
				LogManager.log(Constants.LogLevel.ERROR, TAG, "MaxPlaybackRate couldn't set because it is not in specified range.");
		}
	}

	/**
	 * Returns maxAverageBitRate value
	 *
	 */
	public int getOpusMaxAverageBitRate() {
		return maxAverageBitRate;
	}

	/**
	 * Returns maxPlaybackRate value
	 *
	 */
	public int getOpusMaxPlaybackRate() {
		return maxPlaybackRate;
	}

	/**
	 * Returns fec state
	 *
	 */
	public boolean getOpusFec() {
		return fec;
	}

	/**
	 * Returns dtx state
	 *
	 */
	public boolean getOpusDtx() {
		return dtx;
	}

	/**
	 * Returns ptime value
	 *
	 */
	public int getPtime() {
		return ptime;
	}
}
