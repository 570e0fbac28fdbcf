/*
 * A mutable record of one transfer's progress: the transfer calls the setters as it runs, and
 * listeners read the state and progress through the interface.
 */
package com.ixroto.kandy.internal.services.files.transfer;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyTransferState;

/**
 * Progress of one upload or download, updated by the transfer as it runs.
 */
public class TransferProgress implements IKandyTransferProgress {

    private int progress;
    /**
     * Null until the transfer first calls setState.
     */
    private KandyTransferState state;
    /**
     * These byte counts have setters but no getters here; within this class only toString reads
     * them.
     */
    private long totalBytes;
    private long transferredBytes;

    @Override
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public KandyTransferState getState() {
        return state;
    }

    public void setState(KandyTransferState state) {
        this.state = state;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = transferredBytes;
    }

    @Override
    public String toString() {
        // Shows the state, progress and both byte counts, for log output.
        return "TransferProgress [state=" + state + " progress=" + progress + " transferred=" + transferredBytes
                + " total=" + totalBytes + "]";
    }
}
