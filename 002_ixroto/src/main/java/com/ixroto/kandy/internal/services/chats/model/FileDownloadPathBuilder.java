/*
 * The default chat download location, which keeps the single root folder for the media of received
 * messages and shows it in toString.
 */
package com.ixroto.kandy.internal.services.chats.model;

import com.ixroto.kandy.api.services.chats.IKandyChatDownloadPathBuilder;

import java.io.File;

/**
 * The default download path builder of the chat settings: the media of received messages goes
 * under one folder.
 */
public class FileDownloadPathBuilder implements IKandyChatDownloadPathBuilder {

    /**
     * Fixed when the builder is made; it cannot be changed afterwards.
     */
    private final File root;

    public FileDownloadPathBuilder(File root) {
        this.root = root;
    }

    @Override
    public String toString() {
        return "FileDownloadPathBuilder [root=" + root + "]";
    }
}
