/*
 * Subclasses call download with a URL, a checksum and a file name, and implement the three
 * callbacks it chooses between. All downloads share one background thread, so they run one at a
 * time in call order, and their results reach the main thread in that same order.
 */
package com.dranoren.slandroidplatform.servercomm;

import android.os.Handler;
import android.os.Looper;

import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one deployment file off the main thread into SLResortDeploymentMgr.getPrivateDocsDir(),
 * then reports on the main thread: success with the bare file name, failure for an error status or
 * a body whose MD5 is not the checksum, connection failure when the server can't be reached.
 */
abstract class SLDeploymentQuery<T> {

    /**
     * Static, so map and data queries wait behind each other on this one thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    abstract void success(String localFilename, T entry);

    abstract void failure(T entry);

    abstract void connectionFailure(T entry);

    void download(String url, String checksum, String localFilename, T entry) {
        String docsDir = SLResortDeploymentMgr.getPrivateDocsDir();
        // Posting through the main looper makes every callback run on the main thread, whatever
        // thread called download.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            Runnable result;
            try {
                byte[] body = fetch(url);
                // A null body (any non-200 status) or an MD5 that doesn't match the checksum,
                // ignoring case, gives failure; a null checksum never matches.
                if (body != null && md5Hex(body).equalsIgnoreCase(checksum)) {
                    // The file is written only after the checksum matches, so a rejected body
                    // never reaches disk.
                    try (OutputStream out = new FileOutputStream(new File(docsDir, localFilename))) {
                        out.write(body);
                    }
                    result = () -> success(localFilename, entry);
                } else {
                    result = () -> failure(entry);
                }
            } catch (IOException e) {
                // Any IOException lands here, whether it comes from connecting, from reading or
                // from writing the file.
                result = () -> connectionFailure(entry);
            }
            // Exactly one of the three callbacks is posted for each download.
            mainHandler.post(result);
        });
    }

    /**
     * The body, or null for an error status.
     */
    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, such as 404 or 204, returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
            return body.toByteArray();
        } finally {
            // Runs on every path, including the early null return and a read that throws.
            connection.disconnect();
        }
    }

    private static String md5Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            // Signum 1 keeps the number positive and %032x pads it with zeros, so a digest that
            // starts with byte 0x0a gives "0a…" and matches a 32-digit hex checksum.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
