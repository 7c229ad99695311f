// Stand-in for the Firebase Storage client: a path below the folder named by the system property
// firebase.storage.dir. Its tasks are the real play-services ones, so listeners run on the main
// thread after the caller returns.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The regular files directly inside this folder, in name order; none for a missing folder. */
    public Task<ListResult> listAll() {
        try {
            File folder = file();
            List<StorageReference> items = new ArrayList<>();
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files == null) {
                    throw new IOException("Can't read " + folder);
                }
                Arrays.sort(files);
                for (File f : files) {
                    if (f.isFile()) {
                        items.add(child(f.getName()));
                    }
                }
            }
            return Tasks.forResult(new ListResult(items));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        try {
            File f = file();
            if (!f.isFile()) {
                throw new FileNotFoundException("Object does not exist at location " + this);
            }
            return Tasks.forResult(Uri.fromFile(f));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private File file() throws IOException {
        String bucket = System.getProperty("firebase.storage.dir");
        if (bucket == null) {
            throw new IOException("The system property firebase.storage.dir is not set");
        }
        return new File(bucket, path);
    }

    @Override
    public String toString() {
        return "gs://" + System.getProperty("firebase.storage.dir") + "/" + path;
    }
}
