// Stand-in for com.hyphenate.chat.EMCallManager of the Hyphenate call API (3.x era, which the
// served 3.9.2 no longer has): placing a video call to another account through the stand-in's hub,
// ending it, pausing and resuming the voice and video this side sends, the call-state listeners
// (called on the hub thread, off the main thread) and the two preview surfaces. The other side's
// picture is its camera frame (a stand-in peer's camera); getVideoCallHelper().takePicture saves
// the frame the opposite surface shows.
package com.hyphenate.chat;

import android.graphics.Bitmap;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {

    private final EMClient client;
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final EMVideoCallHelper videoCallHelper = new EMVideoCallHelper();
    private volatile EMHub.Call call;
    private volatile CallState state = CallState.IDLE;
    private volatile EMLocalSurfaceView localSurface;
    private volatile EMOppositeSurfaceView oppositeSurface;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    /** Calls the account; the states follow on the listeners (CONNECTING, CONNECTED, ACCEPTED). */
    public void makeVideoCall(String username) throws HyphenateException {
        EMHub.Call placed = EMHub.dial(client.endpoint, username);
        call = placed;
        state = CallState.CONNECTING;
        EMHub.start(placed);
    }

    /** Ends the call; the other side is told DISCONNECTED. */
    public void endCall() throws EMNoActiveCallException {
        EMHub.Call current = call;
        if (current == null || current.ended)
            throw new EMNoActiveCallException("no active call");
        EMHub.hangUp(current, client.endpoint, CallError.ERROR_NONE);
        finished(current);
    }

    public void pauseVoiceTransfer() throws HyphenateException {
        EMHub.pause(activeCall(), client.endpoint, false, true);
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        EMHub.pause(activeCall(), client.endpoint, false, false);
    }

    public void pauseVideoTransfer() throws HyphenateException {
        EMHub.pause(activeCall(), client.endpoint, true, true);
    }

    public void resumeVideoTransfer() throws HyphenateException {
        EMHub.pause(activeCall(), client.endpoint, true, false);
    }

    /** Binds the previews: the local one shows this side's camera, the opposite one the other side. */
    public void setSurfaceView(EMLocalSurfaceView local, EMOppositeSurfaceView opposite) {
        localSurface = local;
        oppositeSurface = opposite;
        if (local != null)
            local.setFrameSource(() -> client.endpoint.cameraFrame());
        if (opposite != null)
            opposite.setFrameSource(() -> EMHub.frameFor(client.endpoint));
        refreshSurfaces();
    }

    public CallState getCallState() {
        return state;
    }

    public EMVideoCallHelper getVideoCallHelper() {
        return videoCallHelper;
    }

    public class EMVideoCallHelper {
        /** Saves the other side's current frame as a JPEG file. False when there is none. */
        public boolean takePicture(String filePath) {
            Bitmap frame = EMHub.frameFor(client.endpoint);
            if (frame == null || filePath == null)
                return false;
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs())
                return false;
            try (OutputStream out = new FileOutputStream(file)) {
                return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                file.delete();
                return false;
            }
        }
    }

    // ------------------------------------------------------------ stand-in plumbing

    private EMHub.Call activeCall() throws HyphenateException {
        EMHub.Call current = call;
        if (current == null || current.ended)
            throw new HyphenateException(EMError.CALL_NO_ACTIVE, "no active call");
        return current;
    }

    /** A state from the hub (hub thread). */
    void onCallEvent(EMHub.Call from, CallState newState, CallError error) {
        if (from != call)
            return;
        switch (newState) {
            case CONNECTING:
            case CONNECTED:
            case ACCEPTED:
                state = newState;
                break;
            case DISCONNECTED:
            case NETWORK_DISCONNECTED:
                finished(from);
                break;
            default:
                break;
        }
        refreshSurfaces();
        for (EMCallStateChangeListener l : listeners)
            l.onCallStateChanged(newState, error);
    }

    void onSessionClosed() {
        EMHub.Call current = call;
        if (current != null)
            finished(current);
    }

    void refreshSurfaces() {
        EMCallSurfaceView local = localSurface, opposite = oppositeSurface;
        if (local != null)
            local.refresh();
        if (opposite != null)
            opposite.refresh();
    }

    private void finished(EMHub.Call ended) {
        if (call == ended) {
            call = null;
            state = CallState.IDLE;
        }
        refreshSurfaces();
    }
}
