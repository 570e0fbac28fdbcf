package com.ixroto.kandy.api.services.common;

public enum KandyCameraInfo {

	/**
	 * Camera value is initialized but not set.
	 */
	UNKNOWN(-1),

	/**
	 * Camera facing to back.
	 */
	FACING_BACK(0),

	/**
	 * Camera facing to front.
	 */
	FACING_FRONT(1);

	/**
	 * The -1 initializer is always overwritten by the constructor. UNKNOWN keeps -1 through its
	 * own argument.
	 */
	private int mValue = -1;

	/**
	 * Constructor of enum value.
	 *
	 * @param value integer value of camera info type.
	 */
	private KandyCameraInfo(int value) {
		mValue = value;
	}

	/**
	 * The function toValue returns the assigned integer value to particular camera info type.
	 *
	 * @return Integer value of based on the assigned info type of camera.
	 */
	public int toValue() {
		// Returns the code given to the constant: -1, 0 or 1.
		return mValue;
	}

	/**
	 * @param value the integer value of a camera info type
	 * @return the camera info type of that value, or null when none has it
	 */
	public static KandyCameraInfo fromInt(int value) {
		for (KandyCameraInfo info : values()) {
			if (info.mValue == value) {
				return info;
			}
		}
		return null;
	}
}
