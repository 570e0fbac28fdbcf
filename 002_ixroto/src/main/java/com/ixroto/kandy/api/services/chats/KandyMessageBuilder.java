package com.ixroto.kandy.api.services.chats;

import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.media.AudioItem;
import com.ixroto.kandy.chat.media.ContactItem;
import com.ixroto.kandy.chat.media.FileMediaItem;
import com.ixroto.kandy.chat.media.ImageMediaItem;
import com.ixroto.kandy.chat.media.LocationMediaItem;
import com.ixroto.kandy.chat.media.TextItem;
import com.ixroto.kandy.chat.media.VideoItem;

/**
 * Kandy Message builder
 */
public class KandyMessageBuilder {

	/**
	 * Create Text Media object to be added to the message
	 *
	 * @param message
	 *            String
	 *
	 * @return IKandyTextItem
	 */
	public static final IKandyTextItem createText(String message) {
		// This and createLocation are the only factories that declare no
		// KandyIllegalArgumentException.
		return new TextItem(message);
	}

	/**
	 * Create File Media object to be added to the message
	 *
	 * @param description
	 *            String
	 * @param uri
	 *            Uri
	 *
	 * @return IKandyFileItem
	 *
	 * @throws KandyIllegalArgumentException
	 */
	public static final IKandyFileItem createFile(String description, Uri uri) throws KandyIllegalArgumentException {
		// Each factory returns a new item on every call and keeps nothing. The URI-based factories
		// declare KandyIllegalArgumentException, so any check on description or uri done by the
		// item's constructor reaches the caller as that checked exception.
		return new FileMediaItem(description, uri);
	}

	/**
	 * Create Image Media object to be added to the message
	 *
	 * @param description
	 *            String
	 * @param uri
	 *            Uri
	 *
	 * @return IKandyImageItem
	 *
	 * @throws KandyIllegalArgumentException
	 */
	public static final IKandyImageItem createImage(String description, Uri uri) throws KandyIllegalArgumentException {
		// Returns the image-specific interface, so callers need no cast. The same holds for the
		// video, audio and contact factories below.
		return new ImageMediaItem(description, uri);
	}

	/**
	 * Create Video Media object to be added to the message
	 *
	 * @param description
	 *            String
	 * @param uri
	 *            Uri
	 *
	 * @return IKandyVideoItem
	 *
	 * @throws KandyIllegalArgumentException
	 */
	public static final IKandyVideoItem createVideo(String description, Uri uri) throws KandyIllegalArgumentException {
		return new VideoItem(description, uri);
	}

	/**
	 * Create Audio Media object to be added to the message
	 *
	 * @param description
	 *            String
	 * @param uri
	 *            Uri
	 *
	 * @return IKandyAudioItem
	 *
	 * @throws KandyIllegalArgumentException
	 */
	public static final IKandyAudioItem createAudio(String description, Uri uri) throws KandyIllegalArgumentException {
		return new AudioItem(description, uri);
	}

	/**
	 * Create Contact Media object to be added to the message
	 *
	 * @param description
	 *            String
	 * @param uri
	 *            Uri
	 *
	 * @return IKandyContactItem
	 *
	 * @throws KandyIllegalArgumentException
	 */
	public static final IKandyContactItem createContact(String description, Uri uri) throws KandyIllegalArgumentException {
		return new ContactItem(description, uri);
	}

	/**
	 * Create Location Media object to be added to the message
	 *
	 * @param description
	 *            String
	 * @param location
	 *            Location
	 *
	 * @return IKandyLocationItem
	 */
	public static final IKandyLocationItem createLocation(String description, Location location) {
		// Takes an android.location.Location instead of a Uri. The description and location are
		// passed to LocationMediaItem as given.
		return new LocationMediaItem(description, location);
	}

}
