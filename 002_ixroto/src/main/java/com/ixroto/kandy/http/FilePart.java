/*
 * Immutable pair of a file and a form-data part name. The package-private getters are read by
 * HttpRequest.addPart when it builds the upload body.
 */
package com.ixroto.kandy.http;

import java.io.File;

/**
 * A file that a request uploads, as the form-data part of the given name.
 */
public class FilePart {

    private final File file;
    private final String name;

    public FilePart(File file, String name) {
        this.file = file;
        this.name = name;
    }

    File getFile() {
        return file;
    }

    String getName() {
        return name;
    }
}
