/*
 * The default group download location, which keeps the single root folder for downloaded group
 * images and shows it in toString.
 */
package com.ixroto.kandy.internal.services.download.paths;

import com.ixroto.kandy.api.services.groups.IKandyGroupDownloadPathBuilder;

import java.io.File;

/**
 * The default download path builder of the group settings: downloaded group images go under one
 * folder.
 */
public class MediaPathBuilder implements IKandyGroupDownloadPathBuilder {

    /**
     * Fixed when the builder is made; it cannot be changed afterwards.
     */
    private final File root;

    public MediaPathBuilder(File root) {
        this.root = root;
    }

    @Override
    public String toString() {
        return "MediaPathBuilder [root=" + root + "]";
    }
}
