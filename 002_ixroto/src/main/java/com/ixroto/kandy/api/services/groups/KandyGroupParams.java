package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.media.ImageMediaItem;

public class KandyGroupParams {
	/**
	 * Tag name, taken from the class so it follows renames.
	 */
	private static final String TAG = KandyGroupParams.class
			.getSimpleName();

	/**
	 * Parameter for removing group image
	 */
	public static final Uri REMOVE_IMAGE = Uri.parse("");
	
	/**
	 * group name.
	 */
	private String mGroupName;

	/**
	 * group image.
	 */
	private IKandyImageItem mGroupImage;
	
	private Uri mGroupImageUri;

	/**
	 * setGroupName.
	 *
	 * @param groupName
	 *            String
	 */
	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	/**
	 * setGroupImageUri
	 *
	 * @param groupImageUri
	 *            Uri
	 * @throws KandyIllegalArgumentException if the image item can not be created
	 */
	public void setGroupImageUri(Uri groupImageUri) throws KandyIllegalArgumentException {
		// The Uri is stored before the image item is built, so if createImage throws, getImageUri
		// already returns the new Uri while getGroupImage keeps the previous item.
		mGroupImageUri = groupImageUri;
		if(REMOVE_IMAGE.equals(groupImageUri)) {
			// Removal is sent as an image item with no server UUID and -1 for height, width and
			// orientation, not as a null item.
			mGroupImage = new ImageMediaItem();
			mGroupImage.setServerUUID(null);
			((ImageMediaItem)mGroupImage).setHeight(-1L);
			((ImageMediaItem)mGroupImage).setWidth(-1L);
			((ImageMediaItem)mGroupImage).setOrientation(-1);
		} else {
			mGroupImage = KandyMessageBuilder.createImage("", groupImageUri);
		}
	}
	
	/**
	 * setGroupImageItem.
	 *
	 * @param groupImage
	 *            IKandyImageItem
	 */
	public void setGroupImage(IKandyImageItem groupImage) {
		// Does not touch mGroupImageUri, so getImageUri can still return a Uri set earlier that no
		// longer matches this item.
		mGroupImage = groupImage;
	}

	/**
	 * getGroupName.
	 *
	 * @return String
	 */
	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * getGroupImage.
	 *
	 * @return IKandyImageItem
	 */
	public IKandyImageItem getGroupImage() {
		return mGroupImage;
	}

	public Uri getImageUri() {
		return mGroupImageUri;
	}
}
