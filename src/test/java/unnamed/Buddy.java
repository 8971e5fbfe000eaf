package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import ystub.Ymsg;

/** The other side of a chat: a second account logged in to the stub by a small YMSG client. */
public final class Buddy {

    public final String id;
    private final Socket socket;
    private final OutputStream out;
    private final List<Ymsg> received = new ArrayList<>();

    private Buddy(String id, Socket socket) throws Exception {
        this.id = id;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public static Buddy login(String id, String password) throws Exception {
        Buddy buddy = new Buddy(id, new Socket("scs.msg.yahoo.com", 5050));
        DataInputStream in = new DataInputStream(buddy.socket.getInputStream());
        buddy.send(new Ymsg(76));
        Ymsg.read(in);
        buddy.send(new Ymsg(87, "1", id));
        Ymsg challenge = Ymsg.read(in);
        String[] answers = Ymsg.answers(password, challenge.get("94"));
        buddy.send(new Ymsg(84, "0", id, "6", answers[0], "96", answers[1]));
        Thread reader = new Thread(() -> {
            try {
                for (Ymsg p = Ymsg.read(in); p != null; p = Ymsg.read(in)) {
                    synchronized (buddy.received) {
                        buddy.received.add(p);
                    }
                }
            } catch (Exception closed) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        buddy.await(85, null, null);
        return buddy;
    }

    public void send(Ymsg packet) throws Exception {
        packet.write(out);
    }

    /**
     * Waits for a packet of the service, with value under key when key is given (no such key when
     * value is null), and takes it.
     */
    public Ymsg await(int service, String key, String value) throws Exception {
        Ymsg[] found = new Ymsg[1];
        Phone.waitFor(id + " to receive service " + service + " " + key + "=" + value,
                () -> (found[0] = take(service, key, value)) != null);
        return found[0];
    }

    /** Takes a packet of the service that has already come, or gives null. */
    public Ymsg poll(int service) {
        return take(service, null, null);
    }

    private Ymsg take(int service, String key, String value) {
        synchronized (received) {
            for (Ymsg p : received) {
                if (p.service == service && (key == null || (value == null ? p.get(key) == null : value.equals(p.get(key))))) {
                    received.remove(p);
                    return p;
                }
            }
            return null;
        }
    }

    public void logout() throws Exception {
        socket.close();
    }
}
