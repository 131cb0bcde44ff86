// Stand-in only, no class of the real SDK: the robot's side of the chat service. The real robot
// is a device with its own chat client; this peer logs in to the stand-in's hub (EMHub) with the
// robot's chat account, answers video calls as told (accept, busy, refuse, or wait for answer()),
// shows its camera (a moving test pattern unless a Camera is set) to the caller once a call is
// accepted, keeps the messages family members send to it, and posts text, image, video and voice
// messages into the robot's group. Tests and the stand-in services drive it.
package com.hyphenate.chat;

import android.graphics.Bitmap;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMRobotPeer {

    /** What the peer does with an incoming call. */
    public enum AnswerMode {
        ACCEPT, BUSY, REFUSE, MANUAL
    }

    /** The robot's camera. */
    public interface Camera {
        Bitmap currentFrame();
    }

    private final String account;
    private final String password;
    private final String groupId;
    private volatile boolean loggedIn;
    private volatile AnswerMode answerMode = AnswerMode.ACCEPT;
    private volatile Camera camera = new TestPattern();
    private final List<EMMessage> received = new CopyOnWriteArrayList<>();
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile EMHub.Call call;
    private volatile CallState callState = CallState.IDLE;

    private final EMHub.Endpoint endpoint = new EMHub.Endpoint() {
        @Override
        public String account() {
            return account;
        }

        @Override
        public void receive(List<JSONObject> messages) {
            for (JSONObject wire : messages)
                received.add(EMMessage.receivedCopy(wire));
        }

        @Override
        public void kicked(int errorCode) {
            loggedIn = false;
            call = null;
            callState = CallState.IDLE;
        }

        @Override
        public void incomingCall(EMHub.Call incoming) {
            call = incoming;
            callState = CallState.RINGING;
            tell(CallState.RINGING, CallError.ERROR_NONE);
            switch (answerMode) {
                case ACCEPT:
                    EMHub.answer(incoming);
                    break;
                case BUSY:
                    refuse(incoming, CallError.ERROR_BUSY);
                    break;
                case REFUSE:
                    refuse(incoming, CallError.REJECTED);
                    break;
                case MANUAL:
                    break;
            }
        }

        @Override
        public void callEvent(EMHub.Call from, CallState state, CallError error) {
            if (from != call)
                return;
            if (state == CallState.ACCEPTED)
                callState = CallState.ACCEPTED;
            else if (state == CallState.DISCONNECTED || state == CallState.NETWORK_DISCONNECTED) {
                call = null;
                callState = CallState.IDLE;
            }
            tell(state, error);
        }

        @Override
        public Bitmap cameraFrame() {
            Camera c = camera;
            return c == null ? null : c.currentFrame();
        }

        @Override
        public void framesChanged() {
        }
    };

    public EMRobotPeer(String account, String password, String groupId) {
        this.account = account;
        this.password = password;
        this.groupId = groupId;
    }

    public String account() {
        return account;
    }

    public String groupId() {
        return groupId;
    }

    /** Logs in to the hub; an EMError code (EM_NO_ERROR on success). */
    public int login() {
        return EMHub.await(() -> {
            int code = EMHub.login(endpoint, account, password);
            loggedIn = code == EMError.EM_NO_ERROR;
            return code;
        });
    }

    public void logout() {
        EMHub.await(() -> {
            EMHub.logout(endpoint);
            loggedIn = false;
            call = null;
            callState = CallState.IDLE;
            return null;
        });
    }

    public boolean isLoggedIn() {
        return loggedIn && EMHub.isCurrent(endpoint);
    }

    // ------------------------------------------------------------ messages

    public EMMessage postText(String text) {
        return post(EMMessage.createTxtSendMessage(text, groupId));
    }

    public EMMessage postImage(File image) {
        return post(EMMessage.createImageSendMessage(image.getAbsolutePath(), true, groupId));
    }

    /** thumbnail may be null. */
    public EMMessage postVideo(File video, File thumbnail, int seconds) {
        return post(EMMessage.createVideoSendMessage(video.getAbsolutePath(),
                thumbnail == null ? null : thumbnail.getAbsolutePath(), seconds, groupId));
    }

    public EMMessage postVoice(File voice, int seconds) {
        return post(EMMessage.createVoiceSendMessage(voice.getAbsolutePath(), seconds, groupId));
    }

    /** Sends into the robot's group and waits; throws with the EMError code when it fails. */
    private EMMessage post(EMMessage msg) {
        if (msg == null)
            throw new IllegalArgumentException("file not found");
        msg.setFrom(account);
        msg.setChatType(EMMessage.ChatType.GroupChat);
        int code = EMHub.await(() -> EMHub.send(endpoint, msg));
        msg.setStatus(code == EMError.EM_NO_ERROR ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
        if (code != EMError.EM_NO_ERROR)
            throw new IllegalStateException("send failed: " + code);
        return msg;
    }

    /** Messages others sent to the robot (its group or the robot's account), oldest first. */
    public List<EMMessage> receivedMessages() {
        return new ArrayList<>(received);
    }

    // ------------------------------------------------------------ calls

    public void setAnswerMode(AnswerMode mode) {
        answerMode = mode;
    }

    public AnswerMode getAnswerMode() {
        return answerMode;
    }

    /** null: no camera (the caller sees black). */
    public void setCamera(Camera camera) {
        this.camera = camera;
        EMHub.frameChanged(endpoint);
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public CallState callState() {
        return callState;
    }

    /** The account on the other side of the current call, or null. */
    public String peerOfCall() {
        EMHub.Call c = call;
        return c == null ? null : c.caller.account();
    }

    public boolean isCallerVoicePaused() {
        EMHub.Call c = call;
        return c != null && c.callerVoicePaused;
    }

    public boolean isCallerVideoPaused() {
        EMHub.Call c = call;
        return c != null && c.callerVideoPaused;
    }

    /** Takes a ringing call (AnswerMode.MANUAL). */
    public void answer() {
        EMHub.Call c = call;
        if (c != null)
            EMHub.answer(c);
    }

    /** Refuses a ringing call. */
    public void reject() {
        EMHub.Call c = call;
        if (c != null)
            refuse(c, CallError.REJECTED);
    }

    /** Ends the current call; the caller is told DISCONNECTED. */
    public void hangUp() {
        EMHub.Call c = call;
        if (c != null) {
            EMHub.hangUp(c, endpoint, CallError.ERROR_NONE);
            call = null;
            callState = CallState.IDLE;
        }
    }

    public void pauseVoice() {
        pause(false, true);
    }

    public void resumeVoice() {
        pause(false, false);
    }

    public void pauseVideo() {
        pause(true, true);
    }

    public void resumeVideo() {
        pause(true, false);
    }

    /** The robot's network turns NETWORK_UNSTABLE, NETWORK_NORMAL or NETWORK_DISCONNECTED (ends the call). */
    public void network(CallState state) {
        if (state != CallState.NETWORK_UNSTABLE && state != CallState.NETWORK_NORMAL && state != CallState.NETWORK_DISCONNECTED)
            throw new IllegalArgumentException("not a network state: " + state);
        EMHub.Call c = call;
        if (c == null)
            return;
        EMHub.network(c, endpoint, state);
        if (state == CallState.NETWORK_DISCONNECTED) {
            call = null;
            callState = CallState.IDLE;
        }
    }

    private void pause(boolean video, boolean paused) {
        EMHub.Call c = call;
        if (c != null) {
            EMHub.pause(c, endpoint, video, paused);
            EMHub.frameChanged(endpoint);
        }
    }

    private void refuse(EMHub.Call c, CallError why) {
        EMHub.hangUp(c, endpoint, why);
        call = null;
        callState = CallState.IDLE;
    }

    private void tell(CallState state, CallError error) {
        for (EMCallStateChangeListener l : listeners)
            l.onCallStateChanged(state, error);
    }

    /** The default camera: a colour pattern that moves with the time, 160 x 120. */
    private static final class TestPattern implements Camera {
        @Override
        public Bitmap currentFrame() {
            int w = 160, h = 120;
            int shift = (int) (System.currentTimeMillis() / 40 % 256);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    pixels[y * w + x] = 0xff000000 | (((x + shift) & 0xff) << 16) | (((y * 2) & 0xff) << 8) | ((x + y + shift) & 0xff);
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
    }
}
