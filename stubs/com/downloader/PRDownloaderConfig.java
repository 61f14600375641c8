// Stand-in for PRDownloader's PRDownloaderConfig (com.downloader, not served here). With the database enabled an
// unfinished download resumes from its ".temp" file, as the real library's download database allows.
package com.downloader;

public class PRDownloaderConfig {

    final boolean databaseEnabled;

    private PRDownloaderConfig(Builder builder) {
        databaseEnabled = builder.databaseEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        boolean databaseEnabled = false;

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            this.databaseEnabled = databaseEnabled;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
