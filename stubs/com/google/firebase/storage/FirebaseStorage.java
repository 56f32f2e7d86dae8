// Stand-in for Firebase Storage (com.google.firebase.storage, not served): one bucket per process
// whose files are held in memory by path.
package com.google.firebase.storage;

import com.telrobex.marksix.server.Server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    // Path ("/a/b") to the file's bytes; Glide reads them from its own threads.
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "/");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }

    // Every upload lands here: the one place to tell a server side of a write.
    void write(String path, byte[] bytes) {
        files.put(path, bytes.clone());
        Server.onStorageWrite(path);
    }

    byte[] read(String path) {
        return files.get(path);
    }
}
