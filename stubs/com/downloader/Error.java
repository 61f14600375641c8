// Stand-in for PRDownloader's Error (com.downloader, not served here): a server answer >= 400 or a connection /
// file failure.
package com.downloader;

public class Error {

    private final String serverErrorMessage;
    private final int responseCode;
    private final Exception connectionException;

    public Error(String serverErrorMessage, int responseCode) {
        this.serverErrorMessage = serverErrorMessage;
        this.responseCode = responseCode;
        this.connectionException = null;
    }

    public Error(Exception connectionException) {
        this.serverErrorMessage = null;
        this.responseCode = 0;
        this.connectionException = connectionException;
    }

    @Override
    public String toString() {
        return connectionException != null
                ? "Error{connection: " + connectionException + "}"
                : "Error{server: " + responseCode + " " + serverErrorMessage + "}";
    }
}
