import java.io.ByteArrayOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Runs one HTTP POST of the session's prepared request on its own thread and feeds the response,
 * packet by packet, back into the session.
 */
class PostWorker extends Thread {
    private final NetworkSession session;

    public PostWorker(NetworkSession session, NetworkSession owner) {
        this.session = session;
        this.owner = owner;
    }

    NetworkSession owner;

    @Override
    public synchronized void run() {
        post();
    }

    /**
     * Clearing connecting and the request time comes before the closes, so a failing close cannot
     * leave them set.
     */
    void closeConnections() {
        // Exceptions from close are swallowed; a stream that throws stays non-null in the session.
        this.session.connecting = false;
        NetworkSession.setTimestamp(0L);
        try {
            if (null != this.session.requestStream) {
                this.session.requestStream.close();
                this.session.requestStream = null;
            }
            if (null != this.session.responseStream) {
                this.session.responseStream.close();
                this.session.responseStream = null;
            }
            if (null != this.session.httpConn) {
                this.session.httpConn.close();
                this.session.httpConn = null;
            }
            this.session.exitFlag = false;
        } catch (Exception e) {
        }
    }

    void post() {
        this.session.connecting = true;
        NetworkSession.setTimestamp(System.currentTimeMillis());
        String url = ((MIDlet) this.owner.midlet).getAppProperty("URL");
        try {
            // Mode 3 opens the connection for both reading and writing, which the POST body and
            // the response both need.
            this.session.httpConn = (HttpConnection) Connector.open(url, 3);
            this.session.httpConn.setRequestMethod("POST");
            this.session.httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // buildRequestFor returns the byte count (kept in responseCode); only that many bytes of header are
            // copied and sent.
            this.session.responseCode = NetworkSession.buildRequestFor(this.session);
            this.session.requestBody = new byte[this.session.responseCode];
            for (int h = 0; h < this.session.responseCode; h++) {
                this.session.requestBody[h] = this.session.header[h];
            }
            this.session.requestStream = this.session.httpConn.openOutputStream();
            this.session.requestStream.write(this.session.requestBody, 0, this.session.responseCode);
            // purchaseStep (free once the request is built) records how far the exchange got: 1 written, 2 flushed, 3 status received,
            // 4 parsing, 5 all packets handled.
            this.session.purchaseStep = 1;
            this.session.requestStream.flush();
            this.session.purchaseStep = 2;
            int responseCode = this.session.httpConn.getResponseCode();
            this.session.purchaseStep = 3;
            if (responseCode != 200) {
                this.session.connecting = false;
                NetworkSession.setTimestamp(0L);
                try {
                    if (null != this.session.requestStream) {
                        this.session.requestStream.close();
                        this.session.requestStream = null;
                    }
                    if (null != this.session.responseStream) {
                        this.session.responseStream.close();
                        this.session.responseStream = null;
                    }
                    if (null != this.session.httpConn) {
                        this.session.httpConn.close();
                        this.session.httpConn = null;
                    }
                } catch (Exception e) {
                }
                // Message 30 is shown instead of 28 while exitFlag is set, and the flag
                // is cleared afterwards so the next failure falls back to 28.
                this.session.showMessage(null, false, null, this.session.exitFlag ? 30 : 28);
                this.session.exitFlag = false;
                return;
            }
            this.session.responseStream = this.session.httpConn.openInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int chunks = 0;
            int i;
            // The response is read through a buffer of its own, so a short request cannot make
            // every read take 0 bytes and never reach -1.
            byte[] chunk = new byte[1024];
            while ((i = this.session.responseStream.read(chunk)) != -1) {
                outputStream.write(chunk, 0, i);
                chunks++;
            }
            this.session.purchaseStep = 3;
            outputStream.flush();
            outputStream.close();
            this.session.requestBody = outputStream.toByteArray();
            int i2 = 0;
            this.session.purchaseStep = 4;
            // split the response into packets and hand each one to the session
            while (true) {
                // Each packet must fit both the session's reply array and the bytes left in the
                // response; a zero or negative length would loop forever, so any such length
                // aborts the whole response into the failure path.
                int length = NetworkSession.readUnsignedShortFrom(this.session, this.session.requestBody, i2);
                if (length <= 0 || length > this.session.reply.length
                        || length > this.session.requestBody.length - i2) {
                    throw new Exception("Malformed response packet");
                }
                for (int i3 = 0; i3 < length; i3++) {
                    this.session.reply[i3] = this.session.requestBody[i2 + i3];
                }
                // purchaseCode (the packet end) is an absolute offset into the response buffer, not the packet's
                // length; for packets of 10 and 6 bytes it is 10, then 16.
                this.session.purchaseCode = i2 + length;
                this.session.handleResponse();
                i2 += length;
                if (i2 >= this.session.requestBody.length) {
                    this.session.purchaseStep = 5;
                    NetworkSession.setTimestamp(0L);
                    this.session.connecting = false;
                    break;
                }
            }
        } catch (Exception e4) {
            this.session.connecting = false;
            NetworkSession.setTimestamp(0L);
            try {
                if (null != this.session.requestStream) {
                    this.session.requestStream.close();
                    this.session.requestStream = null;
                }
                if (null != this.session.responseStream) {
                    this.session.responseStream.close();
                    this.session.responseStream = null;
                }
                if (null != this.session.httpConn) {
                    this.session.httpConn.close();
                    this.session.httpConn = null;
                }
            } catch (Exception e22) {
            }
            this.session.showMessage(null, false, null, this.session.exitFlag ? 30 : 28);
            this.session.exitFlag = false;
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
                if (null != this.session.httpConn) {
                    this.session.httpConn.close();
                    this.session.httpConn = null;
                }
            } catch (Exception e6) {
            }
        }
    }
}
