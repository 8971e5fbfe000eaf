/*
 * Stand-in for Yahoo's two servers (stubs/): the messenger server scs.msg.yahoo.com:5050 (YMSG
 * over a socket) and the nickname list service http://service.example/getlist.php, in one
 * process. Accounts come from stubs/accounts.txt; buddy lists changed by add and delete live in
 * memory while it runs. stubs/hosts points both host names at this machine.
 */
package ystub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class YahooStub {

    /** An account of accounts.txt, its buddy groups, and its state while it is logged in. */
    public static final class Account {
        final String id;
        final String password;
        final String name;
        public final Map<String, List<String>> groups = new LinkedHashMap<>();
        final List<Ymsg> waiting = new ArrayList<>();
        Session session;
        String status = "0";
        String statusText;
        String cookieY;
        String cookieT;

        Account(String id, String password, String name) {
            this.id = id;
            this.password = password;
            this.name = name;
        }

        public boolean hasBuddy(String buddy) {
            for (List<String> members : groups.values()) {
                if (members.contains(buddy)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A conference room: who is in it, and who is invited but has not answered. */
    static final class Room {
        final Set<String> joined = new LinkedHashSet<>();
        final Set<String> invited = new LinkedHashSet<>();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<ServerSocket> servers = new ArrayList<>();
    /** Milliseconds between the nickname list's headers and its body, as a slow server takes. */
    public int listPause;

    public YahooStub(String accountsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            Account account = new Account(fields[0], fields[1], fields[2]);
            for (String group : fields[3].split(";")) {
                int colon = group.indexOf(':');
                List<String> members = new ArrayList<>();
                for (String buddy : group.substring(colon + 1).split(",")) {
                    if (!buddy.isEmpty()) {
                        members.add(buddy);
                    }
                }
                account.groups.put(group.substring(0, colon), members);
            }
            accounts.put(account.id, account);
        }
    }

    public static void main(String[] args) throws Exception {
        new YahooStub(args.length > 0 ? args[0] : "stubs/accounts.txt").start(5050, 80);
        System.out.println("stub: YMSG on 5050, nickname list on 80");
        // The servers run on daemon threads: this one keeps the process up.
        Thread.currentThread().join();
    }

    /** Serves YMSG on one port and the nickname list on the other, each on threads of its own. */
    public YahooStub start(int ymsgPort, int httpPort) throws IOException {
        ServerSocket ymsg = new ServerSocket(ymsgPort);
        ServerSocket http = new ServerSocket(httpPort);
        servers.add(ymsg);
        servers.add(http);
        accept(ymsg, true);
        accept(http, false);
        return this;
    }

    public void stop() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
    }

    private void accept(ServerSocket server, boolean ymsg) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> {
                        try {
                            if (ymsg) {
                                new Session(socket).run();
                            } else {
                                serveList(socket);
                            }
                        } catch (IOException closed) {
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException closed) {
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** POST /getlist.php with "Cookie: t=<T>; y=<Y>": "<buddy>|<display name>|" each, then "\n-!". */
    void serveList(Socket socket) throws IOException {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            BufferedReader reader = new BufferedReader(new java.io.InputStreamReader(in, StandardCharsets.ISO_8859_1));
            String cookieT = null;
            String cookieY = null;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.toLowerCase().startsWith("cookie:")) {
                    for (String cookie : line.substring(7).split(";")) {
                        String[] pair = cookie.trim().split("=", 2);
                        if (pair.length == 2 && pair[0].equals("t")) {
                            cookieT = pair[1];
                        } else if (pair.length == 2 && pair[0].equals("y")) {
                            cookieY = pair[1];
                        }
                    }
                }
            }
            StringBuilder list = new StringBuilder();
            synchronized (this) {
                for (Account account : accounts.values()) {
                    if (account.cookieT != null && account.cookieT.equals(cookieT) && account.cookieY.equals(cookieY)) {
                        for (List<String> members : account.groups.values()) {
                            for (String buddy : members) {
                                Account other = accounts.get(buddy);
                                if (other != null) {
                                    list.append(buddy).append('|').append(other.name).append('|');
                                }
                            }
                        }
                    }
                }
            }
            byte[] body = list.append("\n-!").toString().getBytes(StandardCharsets.UTF_8);
            byte[] head = ("HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
            byte[] whole = new byte[head.length + body.length];
            System.arraycopy(head, 0, whole, 0, head.length);
            System.arraycopy(body, 0, whole, head.length, body.length);
            OutputStream out = s.getOutputStream();
            int split = listPause > 0 ? head.length : whole.length;
            out.write(whole, 0, split);
            out.flush();
            try {
                Thread.sleep(listPause);
            } catch (InterruptedException e) {
            }
            out.write(whole, split, whole.length - split);
            out.flush();
        }
    }

    /** One client connection to the messenger server. */
    final class Session {
        final Socket socket;
        final OutputStream out;
        final int sessionId = random.nextInt();
        String challenge;
        Account user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(Ymsg packet) {
            packet.session = sessionId;
            try {
                packet.write(out);
            } catch (IOException gone) {
            }
        }

        void run() throws IOException {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            try {
                for (Ymsg packet = Ymsg.read(in); packet != null; packet = Ymsg.read(in)) {
                    synchronized (YahooStub.this) {
                        handle(packet);
                    }
                }
            } catch (IOException closed) {
            } finally {
                socket.close();
                synchronized (YahooStub.this) {
                    loggedOut();
                }
            }
        }

        void handle(Ymsg p) {
            switch (p.service) {
                case 76:
                    send(new Ymsg(76));
                    return;
                case 87:
                    challenge = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                    send(new Ymsg(87, "1", p.get("1"), "94", challenge));
                    return;
                case 84:
                    login(p);
                    return;
                case 18:
                    return;
            }
            if (user == null) {
                return;
            }
            switch (p.service) {
                case 6:
                    message(p);
                    break;
                case 3:
                    user.status = p.get("10");
                    user.statusText = p.get("19");
                    tellWatchers(statusOf(user));
                    break;
                case 131:
                    addBuddy(p.get("7"), p.get("65"));
                    break;
                case 132:
                    List<String> members = user.groups.get(p.get("65"));
                    if (members != null) {
                        members.remove(p.get("7"));
                    }
                    break;
                case 24:
                    invite(p);
                    break;
                case 25:
                    join(p.get("57"));
                    break;
                case 26:
                    decline(p.get("57"), p.get("14"));
                    break;
                case 27:
                    leave(p.get("57"));
                    break;
                case 28:
                    addInvitee(p);
                    break;
                case 29:
                    conferenceMessage(p);
                    break;
            }
        }

        void login(Ymsg p) {
            Account account = accounts.get(p.get("0"));
            String[] expected = account == null || challenge == null ? null : Ymsg.answers(account.password, challenge);
            if (expected == null || !expected[0].equals(p.get("6")) || !expected[1].equals(p.get("96"))) {
                send(new Ymsg(84, "66", "13"));
                return;
            }
            if (account.session != null && account.session != this) {
                account.session.user = null;
            }
            user = account;
            user.session = this;
            user.status = "0";
            user.statusText = null;
            user.cookieY = token();
            user.cookieT = token();
            send(new Ymsg(85, "0", user.id, "59", "Y=" + user.cookieY + "; path=/", "59", "T=" + user.cookieT + "; path=/"));
            Ymsg list = new Ymsg(241);
            for (Map.Entry<String, List<String>> group : user.groups.entrySet()) {
                list.add("65", group.getKey());
                for (String buddy : group.getValue()) {
                    list.add("7", buddy);
                }
            }
            send(list);
            for (List<String> members : user.groups.values()) {
                for (String buddy : members) {
                    Account other = accounts.get(buddy);
                    if (other != null && other.session != null) {
                        send(statusOf(other));
                    }
                }
            }
            tellWatchers(statusOf(user));
            for (Ymsg waiting : user.waiting) {
                send(waiting);
            }
            user.waiting.clear();
        }

        void loggedOut() {
            if (user == null || user.session != this) {
                return;
            }
            for (String room : new ArrayList<>(rooms.keySet())) {
                leave(room);
            }
            user.session = null;
            tellWatchers(new Ymsg(240, "7", user.id));
            user = null;
        }

        String token() {
            return Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        }

        /** Sends a packet to every online account that has this user as a buddy. */
        void tellWatchers(Ymsg packet) {
            for (Account other : accounts.values()) {
                if (other != user && other.session != null && other.hasBuddy(user.id)) {
                    other.session.send(packet);
                }
            }
        }

        void message(Ymsg p) {
            Account to = accounts.get(p.get("5"));
            if (to == null) {
                send(new Ymsg(20, "14", p.get("5") + " is not a Yahoo! ID."));
                return;
            }
            Ymsg delivery = new Ymsg(6, "4", user.id, "5", to.id, "14", p.get("14"));
            if (to.session != null) {
                to.session.send(delivery);
            } else {
                to.waiting.add(delivery);
            }
        }

        void addBuddy(String buddy, String group) {
            Account other = accounts.get(buddy);
            if (other == null) {
                send(new Ymsg(214, "13", "2", "4", buddy, "14", "no such Yahoo! ID"));
                return;
            }
            List<String> members = user.groups.get(group);
            if (members == null) {
                members = new ArrayList<>();
                user.groups.put(group, members);
            }
            if (!members.contains(buddy)) {
                members.add(buddy);
            }
            send(new Ymsg(214, "13", "1", "4", buddy));
            if (other.session != null) {
                send(statusOf(other));
            }
        }

        void invite(Ymsg p) {
            String name = p.get("57");
            Room room = new Room();
            rooms.put(name, room);
            room.joined.add(user.id);
            room.invited.addAll(p.all("52"));
            room.invited.remove(user.id);
            for (String invitee : room.invited) {
                sendInvitation(24, room, name, invitee, p.get("58"));
            }
        }

        /** Invites an online account with 24 or 28, every other member of the room under 52. */
        void sendInvitation(int service, Room room, String name, String invitee, String text) {
            Account other = accounts.get(invitee);
            if (other == null || other.session == null) {
                return;
            }
            Ymsg invitation = new Ymsg(service, "1", invitee, "50", user.id, "57", name, "58", text);
            List<String> members = new ArrayList<>(room.joined);
            members.addAll(room.invited);
            for (String member : members) {
                if (!member.equals(invitee)) {
                    invitation.add("52", member);
                }
            }
            other.session.send(invitation);
        }

        void join(String name) {
            Room room = rooms.get(name);
            if (room == null) {
                return;
            }
            room.invited.remove(user.id);
            tellRoom(room, name, 25, "53", user.id, null);
            room.joined.add(user.id);
        }

        void decline(String name, String text) {
            Room room = rooms.get(name);
            if (room == null) {
                return;
            }
            room.invited.remove(user.id);
            tellRoom(room, name, 26, "54", user.id, text);
        }

        void leave(String name) {
            Room room = rooms.get(name);
            if (room == null || !room.joined.remove(user.id)) {
                return;
            }
            tellRoom(room, name, 27, "56", user.id, null);
            if (room.joined.isEmpty()) {
                rooms.remove(name);
            }
        }

        void addInvitee(Ymsg p) {
            String name = p.get("57");
            Room room = rooms.get(name);
            String invitee = p.get("51");
            if (room == null || !accounts.containsKey(invitee)) {
                return;
            }
            room.invited.add(invitee);
            sendInvitation(28, room, name, invitee, p.get("58"));
        }

        void conferenceMessage(Ymsg p) {
            String name = p.get("57");
            Room room = rooms.get(name);
            if (room == null || !room.joined.contains(user.id)) {
                return;
            }
            for (String member : room.joined) {
                Account other = accounts.get(member);
                if (!member.equals(user.id) && other.session != null) {
                    other.session.send(new Ymsg(29, "1", member, "57", name, "3", user.id, "14", p.get("14")));
                }
            }
        }

        /** Tells every joined member but this user that it joined, declined or left. */
        void tellRoom(Room room, String name, int service, String key, String who, String text) {
            for (String member : room.joined) {
                Account other = accounts.get(member);
                if (!member.equals(who) && other.session != null) {
                    Ymsg notice = new Ymsg(service, "1", member, "57", name, key, who);
                    if (text != null) {
                        notice.add("14", text);
                    }
                    other.session.send(notice);
                }
            }
        }
    }

    static Ymsg statusOf(Account account) {
        Ymsg status = new Ymsg(240, "7", account.id, "13", "1", "10", account.status);
        if (account.statusText != null) {
            status.add("19", account.statusText);
        }
        return status;
    }
}
