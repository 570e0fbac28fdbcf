/*
 * Lets an upload request ask its handler which form-data part name to use for the file.
 */
package com.ixroto.kandy.core.services.callbacks;

/**
 * The handler of a request that uploads a file: it names the file's form-data part.
 */
public interface FileCallback {

    String getPartName();
}
