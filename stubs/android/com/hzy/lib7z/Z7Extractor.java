// Stands in for the native 7-Zip extractor (com.hzy.lib7z.Z7Extractor), whose .so does not load on
// a desktop JVM: extracts a 7z archive for real through commons-compress (SevenZFile) and xz.
package com.hzy.lib7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Z7Extractor {
    public static final int RESULT_OK = 0;
    public static final int ERROR_NO_ARCHIVE = 1;
    public static final int ERROR_EXTRACT = 2;

    public interface ExtractCallback {
        void onStart();

        /** Called as each entry is written, with its name and size in bytes. */
        void onProgress(String name, Long size);

        void onError(int errorCode, String message);

        void onSucceed();
    }

    /** Extracts every entry of the archive at src into outDir; the callback hears each step. */
    public static int extractFile(String src, String outDir, ExtractCallback callback) {
        File archive = new File(src);
        if (!archive.isFile()) {
            callback.onError(ERROR_NO_ARCHIVE, "archive not found: " + src);
            return ERROR_NO_ARCHIVE;
        }
        callback.onStart();
        try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).get()) {
            File root = new File(outDir).getCanonicalFile();
            byte[] buffer = new byte[64 * 1024];
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.toPath().startsWith(root.toPath())) {
                    throw new IOException("entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(target);
                    continue;
                }
                mkdirs(target.getParentFile());
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = sevenZ.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                callback.onProgress(entry.getName(), entry.getSize());
            }
        } catch (IOException | RuntimeException e) {
            callback.onError(ERROR_EXTRACT, e.toString());
            return ERROR_EXTRACT;
        }
        callback.onSucceed();
        return RESULT_OK;
    }

    private static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }
}
