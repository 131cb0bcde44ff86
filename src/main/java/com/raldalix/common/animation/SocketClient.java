package com.raldalix.common.animation;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The app's one TCP connection to its server. Frames are {@code len(4) | tag(4) | cmd(4) | body},
 * big-endian, where {@code len} counts everything after itself.
 * <ul>
 * <li>{@link #connect} and {@link #disconnect} (which closes the connection) are cold and emit
 * one Boolean; a failure is {@code false}, never an error.</li>
 * <li>{@link #send} writes one frame and emits once the bytes are flushed.</li>
 * <li>{@link #connectionStateChanges} and {@link #incomingData} are hot and never end. Each item
 * of incomingData is one whole frame, length prefix included. Both are emitted on one dispatch
 * thread, in arrival order.</li>
 * </ul>
 * A read thread per connection reassembles frames. Losing an established connection emits
 * {@link ConnectionState#DIS_CONNECT}; a deliberate close goes to IDLE. Reconnecting is left to
 * the caller.
 */
public class SocketClient {

    public enum ConnectionState {
        IDLE, CONNECTING, CONNECTED, DIS_CONNECT
    }

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int MAX_FRAME = 1024 * 1024;

    private static volatile SocketClient instance;

    private final Object lock = new Object();
    private final Object writeLock = new Object();
    private final Subject<ConnectionState, ConnectionState> stateSubject = PublishSubject.<ConnectionState>create().toSerialized();
    private final Subject<byte[], byte[]> dataSubject = PublishSubject.<byte[]>create().toSerialized();
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SocketClient-dispatch");
        t.setDaemon(true);
        return t;
    });

    private volatile ConnectionState state = ConnectionState.IDLE;
    private Socket socket;

    public static SocketClient getInstance() {
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    public ConnectionState getState() {
        return state;
    }

    public Observable<ConnectionState> connectionStateChanges() {
        return stateSubject;
    }

    public Observable<byte[]> incomingData() {
        return dataSubject;
    }

    /**
     * Closes any open connection quietly, then connects. Emits true once connected and reading,
     * or false when the connection cannot be made.
     */
    @SuppressWarnings("unchecked")
    public Observable<Boolean> connect(String host, int port) {
        return Observable.fromCallable(() -> open(host, port)).flatMap(BooleanMapper.create(this));
    }

    /** Closes the connection. Emits true once it is closed (or was not open). */
    public Observable<Boolean> disconnect() {
        return Observable.fromCallable(() -> {
            synchronized (lock) {
                closeCurrent();
                if (state != ConnectionState.IDLE) {
                    setState(ConnectionState.IDLE);
                }
            }
            return true;
        });
    }

    /**
     * Writes the frame between the buffer's position and limit (the buffer itself is left as it
     * is). Emits true after the flush; false when not connected or when the write fails, which
     * also counts as losing the connection.
     */
    public Observable<Boolean> send(ByteBuffer frame) {
        return Observable.fromCallable(() -> {
            ByteBuffer copy = frame.duplicate();
            byte[] bytes = new byte[copy.remaining()];
            copy.get(bytes);
            Socket s;
            synchronized (lock) {
                s = socket;
                if (s == null || state != ConnectionState.CONNECTED) {
                    return false;
                }
            }
            try {
                synchronized (writeLock) {
                    OutputStream o = s.getOutputStream();
                    o.write(bytes);
                    o.flush();
                }
                return true;
            } catch (IOException e) {
                lost(s);
                return false;
            }
        });
    }

    /** Turns a connect outcome into the state change and the single emission. */
    Observable<Boolean> toObservables(Boolean connected) {
        synchronized (lock) {
            if (connected != null && connected && socket != null) {
                setState(ConnectionState.CONNECTED);
                return Observable.just(true);
            }
            if (state == ConnectionState.CONNECTING) {
                setState(ConnectionState.IDLE);
            }
            return Observable.just(false);
        }
    }

    private boolean open(String host, int port) {
        Socket s = new Socket();
        synchronized (lock) {
            closeCurrent();
            setState(ConnectionState.CONNECTING);
        }
        try {
            s.setTcpNoDelay(true);
            s.setKeepAlive(true);
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            s.setSoTimeout(0);
        } catch (IOException | RuntimeException e) {
            closeQuietly(s);
            return false;
        }
        synchronized (lock) {
            socket = s;
            // CONNECTED is set here, before the reader starts, so a frame that arrives at once is
            // never taken for a read on a closed socket; toObservables announces it.
            state = ConnectionState.CONNECTED;
        }
        Thread reader = new Thread(() -> readLoop(s), "SocketClient-read");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void readLoop(Socket s) {
        try {
            InputStream in = s.getInputStream();
            DataInputStream din = new DataInputStream(in);
            while (true) {
                int len = din.readInt();
                if (len < 8 || len > MAX_FRAME) {
                    throw new IOException("bad frame length " + len);
                }
                byte[] frame = new byte[4 + len];
                ByteBuffer.wrap(frame).putInt(len);
                din.readFully(frame, 4, len);
                dispatcher.execute(() -> dataSubject.onNext(frame));
            }
        } catch (IOException | RuntimeException e) {
            lost(s);
        }
    }

    /** The socket s failed. If it is still the current connection, it is closed and reported lost. */
    private void lost(Socket s) {
        synchronized (lock) {
            if (socket != s) {
                closeQuietly(s);
                return;
            }
            closeCurrent();
            setState(ConnectionState.DIS_CONNECT);
        }
    }

    private void closeCurrent() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            closeQuietly(s);
        }
    }

    private void setState(ConnectionState newState) {
        state = newState;
        dispatcher.execute(() -> stateSubject.onNext(newState));
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignore) {
        }
    }
}
