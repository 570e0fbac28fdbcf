/*
 * Mutable holder for a group's name, image item and image URI. The fields themselves live in
 * BaseGroupParams, and the methods here only write and read them.
 */
package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.internal.services.groups.BaseGroupParams;

public class KandyGroupParams extends BaseGroupParams {

    private static final String TAG = KandyGroupParams.class.getSimpleName();

    public void setGroupName(String name) {
        mName = name;
    }

    /**
     * Goes through the base class's setImageUri, which can throw KandyIllegalArgumentException.
     * getImageUri returns whatever that call stored.
     */
    public void setGroupImageUri(Uri imageUri) throws KandyIllegalArgumentException {
        setImageUri(imageUri);
    }

    public void setGroupImage(IKandyImageItem image) {
        mImage = image;
    }

    public String getGroupName() {
        return mName;
    }

    public IKandyImageItem getGroupImage() {
        return mImage;
    }

    public Uri getImageUri() {
        return mImageUri;
    }

}
