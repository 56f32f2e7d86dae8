// Stand-in for Firebase Storage's UploadTask: the outcome of one putBytes. Its listeners are
// play-services-tasks' own, so they are called on the main looper, never inside add...Listener.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    // The app reads nothing from it.
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
