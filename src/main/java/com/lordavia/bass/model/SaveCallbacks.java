package com.lordavia.bass.model;

/**
 * Callbacks of the recording steps in PlayerManager. Both are called on the main thread.
 */
public class SaveCallbacks {

    /**
     * Result of rendering the recorded notes to the temporary audio file.
     */
    public interface SaveSuccessCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Result of saving the temporary file under a name: the saved file's path, or null when it
     * could not be saved.
     */
    public interface SaveNameCallback {
        void onSaved(String path);
    }
}
