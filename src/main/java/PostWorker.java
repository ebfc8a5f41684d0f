import java.io.ByteArrayOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Runs one HTTP POST of the session's prepared request on its own thread and feeds the response,
 * packet by packet, back into the session.
 */
class PostWorker extends Thread {
    private final Engine session;

    public PostWorker(Engine session, Engine owner) {
        this.session = session;
        this.owner = owner;
    }

    Engine owner;

    @Override
    public synchronized void run() {
        post();
    }

    /**
     * Clearing networkBusy and the request time comes before the closes, so a failing close cannot
     * leave them set.
     */
    void closeConnections() {
        // Exceptions from close are swallowed; a stream that throws stays non-null in the session.
        this.session.networkBusy = false;
        Engine.setRequestTime(0L);
        try {
            if (null != this.session.requestStream) {
                this.session.requestStream.close();
                this.session.requestStream = null;
            }
            if (null != this.session.responseStream) {
                this.session.responseStream.close();
                this.session.responseStream = null;
            }
            if (null != this.session.connection) {
                this.session.connection.close();
                this.session.connection = null;
            }
            this.session.altFailureMessage = false;
        } catch (Exception e) {
        }
    }

    void post() {
        this.session.networkBusy = true;
        Engine.setRequestTime(System.currentTimeMillis());
        String url = ((MIDlet) this.owner.midlet).getAppProperty("URL");
        try {
            // Mode 3 opens the connection for both reading and writing, which the POST body and
            // the response both need.
            this.session.connection = (HttpConnection) Connector.open(url, 3);
            this.session.connection.setRequestMethod("POST");
            this.session.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // prepareRequest returns the byte count; only that many bytes of requestData are
            // copied and sent.
            this.session.requestLength = Engine.prepareRequest(this.session);
            this.session.buffer = new byte[this.session.requestLength];
            for (int h = 0; h < this.session.requestLength; h++) {
                this.session.buffer[h] = this.session.requestData[h];
            }
            this.session.requestStream = this.session.connection.openOutputStream();
            this.session.requestStream.write(this.session.buffer, 0, this.session.requestLength);
            // netStage records how far the exchange got: 1 written, 2 flushed, 3 status received,
            // 4 parsing, 5 all packets handled.
            this.session.netStage = 1;
            this.session.requestStream.flush();
            this.session.netStage = 2;
            int responseCode = this.session.connection.getResponseCode();
            this.session.netStage = 3;
            if (responseCode != 200) {
                this.session.networkBusy = false;
                Engine.setRequestTime(0L);
                try {
                    if (null != this.session.requestStream) {
                        this.session.requestStream.close();
                        this.session.requestStream = null;
                    }
                    if (null != this.session.responseStream) {
                        this.session.responseStream.close();
                        this.session.responseStream = null;
                    }
                    if (null != this.session.connection) {
                        this.session.connection.close();
                        this.session.connection = null;
                    }
                } catch (Exception e) {
                }
                // Message 30 is shown instead of 28 while altFailureMessage is set, and the flag
                // is cleared afterwards so the next failure falls back to 28.
                this.session.showMessage(null, false, null, this.session.altFailureMessage ? 30 : 28);
                this.session.altFailureMessage = false;
                return;
            }
            this.session.responseStream = this.session.connection.openInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int chunks = 0;
            int i;
            // The request buffer is reused as the read buffer, so each read takes at most
            // requestLength bytes; with a zero-length request this read returns 0 every time and
            // the loop never reaches -1.
            while ((i = this.session.responseStream.read(this.session.buffer)) != -1) {
                outputStream.write(this.session.buffer, 0, i);
                chunks++;
            }
            this.session.netStage = 3;
            outputStream.flush();
            outputStream.close();
            this.session.buffer = outputStream.toByteArray();
            int i2 = 0;
            this.session.netStage = 4;
            // split the response into packets and hand each one to the engine
            while (true) {
                // Each packet must fit both the session's packet array and the bytes left in the
                // response; a zero or negative length would loop forever, so any such length
                // aborts the whole response into the failure path.
                int length = Engine.packetLength(this.session, this.session.buffer, i2);
                if (length <= 0 || length > this.session.packet.length
                        || length > this.session.buffer.length - i2) {
                    throw new Exception("Malformed response packet");
                }
                for (int i3 = 0; i3 < length; i3++) {
                    this.session.packet[i3] = this.session.buffer[i2 + i3];
                }
                // packetEnd is an absolute offset into the response buffer, not the packet's
                // length; for packets of 10 and 6 bytes it is 10, then 16.
                this.session.packetEnd = i2 + length;
                this.session.handlePacket();
                i2 += length;
                if (i2 >= this.session.buffer.length) {
                    this.session.netStage = 5;
                    Engine.setRequestTime(0L);
                    this.session.networkBusy = false;
                    break;
                }
            }
        } catch (Exception e4) {
            this.session.networkBusy = false;
            Engine.setRequestTime(0L);
            try {
                if (null != this.session.requestStream) {
                    this.session.requestStream.close();
                    this.session.requestStream = null;
                }
                if (null != this.session.responseStream) {
                    this.session.responseStream.close();
                    this.session.responseStream = null;
                }
                if (null != this.session.connection) {
                    this.session.connection.close();
                    this.session.connection = null;
                }
            } catch (Exception e22) {
            }
            this.session.showMessage(null, false, null, this.session.altFailureMessage ? 30 : 28);
            this.session.altFailureMessage = false;
        } finally {
            // Runs after success and failure alike; fields already set to null by the earlier
            // cleanup are skipped, so nothing is closed twice.
            try {
                if (null != this.session.requestStream) {
                    this.session.requestStream.close();
                    this.session.requestStream = null;
                }
                if (null != this.session.responseStream) {
                    this.session.responseStream.close();
                    this.session.responseStream = null;
                }
                if (null != this.session.connection) {
                    this.session.connection.close();
                    this.session.connection = null;
                }
            } catch (Exception e6) {
            }
        }
    }
}
