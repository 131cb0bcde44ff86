package recording;

/**
 * Told when a RecordingDialog is dismissed.
 */
public interface RecordingCallback {
    void onDismiss();
}
