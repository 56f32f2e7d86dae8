// Stand-in for Firebase Storage's StorageReference: a path in the in-memory bucket of
// FirebaseStorage, with upload (putBytes) and the download the Glide loader uses (getBytes).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    // "/" for the root, else "/segment/segment".
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    // Empty segments are dropped, so leading, trailing and doubled '/' do not matter.
    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path.equals("/") ? "" : path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) child.append('/').append(segment);
        }
        return new StorageReference(storage, child.length() == 0 ? "/" : child.toString());
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // A write the store refuses reaches the failure listeners.
    public UploadTask putBytes(byte[] bytes) {
        Task<UploadTask.TaskSnapshot> task;
        try {
            storage.write(path, bytes);
            task = Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (RuntimeException e) {
            task = Tasks.forException(e);
        }
        return new UploadTask(task);
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.read(path);
        if (bytes == null) return Tasks.forException(new FileNotFoundException("Object does not exist at " + path));
        if (bytes.length > maxDownloadSizeBytes) return Tasks.forException(new IllegalStateException(path + " is larger than " + maxDownloadSizeBytes + " bytes"));
        return Tasks.forResult(bytes.clone());
    }

    // Glide keeps loaded images per model, so two references to one path are equal.
    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
