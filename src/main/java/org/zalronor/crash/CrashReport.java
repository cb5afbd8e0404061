/*
 * Serializable crash report contract: save records a stack trace under a ReportType, ReportSender
 * gathers named strings, streams and file contents, and FileStore maps paths to files.
 */
package org.zalronor.crash;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 一份崩溃报告
 */
public interface CrashReport extends Serializable {

    void save(String stackTrace, ReportType type);

    ReportSender getReportSender();

    FileStore getFileStore();

    enum ReportType{
        STACK,
        REPORT,
        BOTH,
        ANY
    }

    /**
     * Both nested interfaces extend Serializable, so implementations can be serialized along with
     * the report.
     */
    interface FileStore extends Serializable {
        File getFile(@NonNull String save_file_path);
        /**
         * Declares IOException, so callers have to handle a failed file transfer.
         */
        void putFile(@NonNull String fromPath, @NonNull File file)
                throws IOException;
    }

    interface ReportSender extends Serializable{
        void putFileContent(String str, File f) throws FileNotFoundException;
        void putStream(String str, @NonNull InputStream is);
        void putString(String str, String var);
        void appendString(String str, String tail);
        byte[] getBytes(String str) ;
    }
}
