package se.valtatix.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the PBX's REST server that APIClient calls (/api/internal/..., /api/signup/... and
 * the avatar, attachment and sound URLs), on 127.0.0.1.
 *
 * Usage: PbxStubServer &lt;port&gt; &lt;seed.json&gt;. The seed holds "users" (username, password
 * and the session answered to that user), "keyTypes" (the key type of new items, by collection
 * name), "views" (paths whose GET answers the items of the collection at "from" that hold all
 * the field values in "where") and "store", a map from request path to the JSON stored
 * there. GET answers what is stored at the path, or else below what the path one level up holds: its
 * field named by the last path segment, or the item of its list whose key (any of its top-level text
 * values, or the key itself in a list of keys) is that segment. POST and PUT store the body sent
 * there, likewise (into a collection: as a new item, or merged into the item with the body's key,
 * keeping its members; into a list of keys: its key) and answer it back; a body that is not JSON
 * is kept as a "data:" URI, which GET answers as the bytes, and the item one level up gets
 * "{name}Resource" (that path) and lastUpdate and is answered (a room picture, an own picture);
 * sent to an item with a playbackURL (a sound's upload), it is kept at that URL under
 * /api/internal, apart from the item, which is answered. A
 * POST to .../{name} where nothing is stored but a list is at .../{name}s adds to that
 * list and answers the list (a queue member added). DELETE removes, and answers the key taken from
 * a list of keys (an admin). An upload, sent with a fileName parameter, is kept at .../{uuid}
 * under a fresh uuid and answered {uuid, fileName}. Other query parameters are ignored.
 * "onFetch" names, by collection, the fields the PBX sets on an item when the data stored at that
 * item's path is fetched (a voice message played is no longer unread). "onAdd" names, by the last
 * path segment it is sent to, the fields the PBX sets on a new item (a new chat's empty messages, a
 * post's empty likes and comments, an added queue member as editable): in a text, "{field}" stands
 * for the item's field and "{#}" for the number of its fresh key (a new sound's recording PIN and
 * playback URL).
 * "storeAt" renames path segments: the PBX keeps what is sent there under that name (a post
 * among the chat's messages, a mute as the chat's chatMuted field, which DELETE clears, a post's
 * likes as its likedBy, its comments as chatComments); a name that it maps to a path under
 * /api/internal keeps what is below it at that path (a chat's attachment/{uuid} is the upload at
 * attachments/{uuid}). "counts" names, by list, the field that
 * counts it on the item holding the list. As the PBX does, a chat message or comment gets its
 * sender and time, and a message its read flag, where it lacks them; a chat created without admins
 * has its creator's chat user as admin; a POST to likedBy adds the
 * user's chat user and it and DELETE there answer the likers; GET /chats answers the user's chats.
 * A contact put to /contacts reaches each stored copy with its key (in its
 * extension, the session), and an object sent with an extensionKey and no contact (a chat or queue
 * member) gets its extension's contact. A POST with no body to .../{list}/{key} puts {"key": key} on that list
 * (a presence notification asked for, which DELETE takes off).
 */
public class PbxStubServer implements HttpHandler {

    private static final String API = "/api/internal";
    private static final Pattern SESSION_COOKIE = Pattern.compile("JSESSIONID=([^;]+)");
    private static final Pattern DATA_URI = Pattern.compile("data:([^,]*);base64,(.*)");
    private static final Pattern ITEM_FIELD = Pattern.compile("\\{(\\w+|#)}");
    private static final Pattern FILE_NAME = Pattern.compile("(?:^|&)fileName=([^&]*)");

    private final ObjectMapper mMapper = new ObjectMapper();
    private final JsonNode mUsers;
    private final ObjectNode mStore;
    private final JsonNode mKeyTypes;
    private final JsonNode mViews;
    private final JsonNode mOnFetch;
    private final JsonNode mStoreAt;
    private final JsonNode mOnAdd;
    private final JsonNode mCounts;
    private int mNextId = 9001;
    private final Map<String, JsonNode> mSessions = new HashMap<>();
    private final Map<String, JsonNode> mResetTokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("PbxStubServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Serves the seed on 127.0.0.1 at the port until the returned server is stopped.
     */
    public static HttpServer start(int port, File seed) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new PbxStubServer(seed));
        server.start();
        return server;
    }

    PbxStubServer(File seed) throws IOException {
        JsonNode root = mMapper.readTree(seed);
        mUsers = root.get("users");
        mStore = (ObjectNode) root.get("store");
        mKeyTypes = root.path("keyTypes");
        mViews = root.path("views");
        mOnFetch = root.path("onFetch");
        mStoreAt = root.path("storeAt");
        mOnAdd = root.path("onAdd");
        mCounts = root.path("counts");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String last = path.substring(path.lastIndexOf('/') + 1);
        path = String.join("/", Arrays.stream(path.split("/", -1)).map(s -> mStoreAt.path(s).asText(s)).toArray(String[]::new));
        path = path.substring(Math.max(0, path.lastIndexOf(API)));
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonNode user = user(exchange);
        JsonNode extension = user == null ? null : user.path("session").path("extension");
        System.out.println(method + " " + exchange.getRequestURI());

        if (path.startsWith(API + "/passwordreset/")) {
            resetPassword(exchange, method, path.split("/")[4]);
        } else if (user == null) {
            send(exchange, 401, null);
        } else if (path.equals(API + "/session") && method.equals("GET")) {
            String sessionId = UUID.randomUUID().toString();
            mSessions.put(sessionId, user);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
            send(exchange, 200, user.get("session"));
        } else if (path.equals(API + "/session") && method.equals("DELETE")) {
            mSessions.values().removeIf(user::equals);
            send(exchange, 204, null);
        } else if (path.startsWith(API + "/purchases/completed")
                || path.equals(API + "/customers/availablelicenses")) {
            // Nothing is ever paid for here: available licences and completed purchases answer
            // Payment Required, and so does a purchase.
            send(exchange, 402, null);
        } else if (method.equals("GET")) {
            JsonNode node = find(path);
            JsonNode fetched = node != null && node.isTextual() && path.startsWith(API + "/")
                    ? mOnFetch.get(name(parent(path))) : null;
            if (fetched instanceof ObjectNode) {
                JsonNode items = find(parent(path));
                int index = indexOf(items, name(path));
                if (index >= 0) {
                    ((ObjectNode) items.get(index)).setAll((ObjectNode) fetched);
                }
            }
            send(exchange, node == null ? 404 : 200, path.equals(API + "/chats") ? memberOf(node, extension) : node);
        } else if (method.equals("DELETE")) {
            JsonNode list = find(parent(path));
            JsonNode answer = name(parent(path)).equals("likedBy") ? list
                    : list != null && list.path(0).isTextual() ? TextNode.valueOf(name(path)) : null;
            boolean removed = remove(path);
            count(null, path);
            send(exchange, !removed ? 404 : answer == null ? 204 : 200, answer);
        } else if (body.length == 0) {
            if (method.equals("POST") && find(path) == null && find(parent(path)) instanceof ArrayNode) {
                ((ArrayNode) find(parent(path))).addObject().put("key", name(path));
            }
            send(exchange, 204, null);
        } else if (type == null || !type.contains("json")) {
            Matcher upload = FILE_NAME.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
            JsonNode item = find(path);
            String at = path;
            if (upload.find()) {
                item = mMapper.createObjectNode().put("uuid", UUID.randomUUID().toString())
                        .put("fileName", URLDecoder.decode(upload.group(1), "UTF-8"));
                at = path + "/" + item.get("uuid").asText();
            } else if (item != null && item.has("playbackURL")) {
                at = API + "/" + item.get("playbackURL").asText();
            } else {
                item = find(parent(path));
                if (item instanceof ObjectNode) {
                    ((ObjectNode) item).put(name(path) + "Resource", path).put("lastUpdate", now());
                }
            }
            mStore.set(at, new TextNode("data:" + type + ";base64," + Base64.getEncoder().encodeToString(body)));
            send(exchange, item instanceof ObjectNode ? 200 : 204, item instanceof ObjectNode ? item : null);
        } else {
            JsonNode sent = name(path).equals("likedBy")
                    ? JsonNodeFactory.instance.arrayNode().add(chatUser(extension)) : mMapper.readTree(body);
            withContacts(sent);
            boolean toList = method.equals("POST") && find(path) == null && find(path + "s") instanceof ArrayNode;
            path = toList ? path + "s" : path;
            if (name(path).equals("chats") && sent.isObject() && !sent.hasNonNull("key") && !sent.hasNonNull("admins")) {
                ((ObjectNode) sent).putArray("admins").add(extension.path("chatUserKey").asText());
            }
            if (method.equals("POST") || method.equals("PUT")) {
                assignKey(path, last, sent);
            }
            if (name(path).matches("messages|chatComments") && sent instanceof ObjectNode) {
                stamp((ObjectNode) sent, extension, name(path).equals("messages"));
            }
            JsonNode stored = store(path, sent);
            count(stored, path);
            if (method.equals("PUT") && name(path).equals("contacts")) {
                putCopies(mStore, sent);
                putCopies(mUsers, sent);
            }
            send(exchange, 200, toList || name(path).equals("likedBy") ? find(path) : stored);
        }
    }

    /**
     * A wrong Basic password or unknown user gives null. Requests without Basic credentials (image
     * and sound URLs) pass with a session cookie that GET session handed out.
     */
    private JsonNode user(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher matcher = SESSION_COOKIE.matcher(cookie == null ? "" : cookie);
            return matcher.find() ? mSessions.get(matcher.group(1)) : null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())),
                StandardCharsets.UTF_8);
        for (JsonNode user : mUsers) {
            if (credentials.equals(user.path("username").asText() + ":" + user.path("password").asText())) {
                return user;
            }
        }
        return null;
    }

    /**
     * GET .../passwordreset/{username}/{clienttype} gives a known user a token (printed here, where
     * the mail would go) and answers whether the user is known; POST .../passwordreset/{token}
     * ?password=... sets that user's password.
     */
    private void resetPassword(HttpExchange exchange, String method, String usernameOrToken) throws IOException {
        if (method.equals("GET")) {
            for (JsonNode user : mUsers) {
                if (user.path("username").asText().equals(usernameOrToken)) {
                    String token = UUID.randomUUID().toString();
                    mResetTokens.put(token, user);
                    System.out.println("Password reset token for " + usernameOrToken + ": " + token);
                    send(exchange, 200, BooleanNode.TRUE);
                    return;
                }
            }
            send(exchange, 200, BooleanNode.FALSE);
        } else {
            JsonNode user = mResetTokens.remove(usernameOrToken);
            String query = exchange.getRequestURI().getRawQuery();
            if (user == null || query == null || !query.startsWith("password=")) {
                send(exchange, 404, null);
                return;
            }
            ((ObjectNode) user).put("password", URLDecoder.decode(query.substring("password=".length()), "UTF-8"));
            send(exchange, 204, null);
        }
    }

    private JsonNode find(String path) {
        if (mViews.has(path)) {
            return select(mViews.get(path).path("from").asText(), (ObjectNode) mViews.get(path).get("where"));
        }
        if (mStore.has(path) || !parent(path).startsWith(API + "/")) {
            return mStore.get(path);
        }
        JsonNode owner = find(parent(path));
        String name = name(path);
        int index = indexOf(owner, name);
        return index >= 0 ? owner.get(index) : owner == null ? null : owner.get(name);
    }

    /**
     * The items of the collection stored at the path that hold all the given field values.
     */
    private ArrayNode select(String path, ObjectNode where) {
        ArrayNode items = mMapper.createArrayNode();
        for (JsonNode item : mStore.path(path)) {
            if (item.equals(((ObjectNode) item.deepCopy()).setAll(where))) {
                items.add(item);
            }
        }
        return items;
    }

    private JsonNode store(String path, JsonNode body) {
        JsonNode here = find(path);
        if (here != null && here.isArray()) {
            if (!body.isArray()) {
                return add((ArrayNode) here, body);
            }
            for (JsonNode item : body) {
                add((ArrayNode) here, item);
            }
            return body;
        }
        JsonNode owner = mStore.has(path) || !parent(path).startsWith(API + "/") ? null : find(parent(path));
        String name = name(path);
        int index = indexOf(owner, name);
        if (index >= 0) {
            ((ArrayNode) owner).set(index, merge(here, body));
            return owner.get(index);
        }
        if (owner instanceof ObjectNode) {
            ((ObjectNode) owner).set(name, merge(here, body));
            return owner.get(name);
        }
        mStore.set(path, merge(here, body));
        return mStore.get(path);
    }

    /**
     * A new item posted or put without a key gets one, as the PBX gives it: the key type of the items
     * beside it, or the seed's "keyTypes" entry for the collection's name, and a fresh number (in a
     * collection that "keyTypes" names, a key that is none of its items' is the app's temporary one
     * and is replaced likewise); and the fields that the seed's "onAdd" gives for the name it was
     * sent to.
     */
    private void assignKey(String path, String sentTo, JsonNode item) {
        JsonNode here = find(path);
        if (!(item instanceof ObjectNode) || item.hasNonNull("key")
                && (!mKeyTypes.has(name(path)) || indexOf(here, item.get("key").asText()) >= 0)) {
            return;
        }
        String type = here != null && here.isArray() && here.size() > 0 ? here.get(0).path("key").asText("") : "";
        type = type.contains("-") ? type.substring(0, type.lastIndexOf('-'))
                : mKeyTypes.path(name(path)).asText(null);
        if (type != null) {
            ((ObjectNode) item).put("key", type + "-" + mNextId++);
        }
        String number = String.valueOf(mNextId - 1);
        mOnAdd.path(sentTo).fields().forEachRemaining(field -> {
            String text = ITEM_FIELD.matcher(field.getValue().asText())
                    .replaceAll(m -> m.group(1).equals("#") ? number : item.path(m.group(1)).asText());
            ((ObjectNode) item).set(field.getKey(), field.getValue().isTextual() ? new TextNode(text) : field.getValue().deepCopy());
        });
    }

    /**
     * The PBX stamps a chat message or comment sent without them with its sender, the logged-in
     * user's chat user, the time, and a message as read (by its sender).
     */
    private static void stamp(ObjectNode message, JsonNode extension, boolean read) {
        if (!message.hasNonNull("from")) {
            message.set("from", chatUser(extension));
        }
        if (!message.hasNonNull("sent")) {
            message.put("sent", now());
        }
        if (read && !message.hasNonNull("read")) {
            message.put("read", true);
        }
    }

    /** The extension's chat user, as the chats' members and messages hold it. */
    private static ObjectNode chatUser(JsonNode extension) {
        ObjectNode user = JsonNodeFactory.instance.objectNode().put("key", extension.path("chatUserKey").asText())
                .put("extensionKey", extension.path("key").asText());
        user.set("contact", extension.get("contact"));
        return user;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
    }

    /** The chats that have the extension's chat user among their members. */
    private static ArrayNode memberOf(JsonNode chats, JsonNode extension) {
        ArrayNode mine = JsonNodeFactory.instance.arrayNode();
        for (JsonNode chat : chats) {
            if (indexOf(chat.get("members"), extension.path("chatUserKey").asText()) >= 0) {
                mine.add(chat);
            }
        }
        return mine;
    }

    /**
     * The PBX keeps the seed's "counts" of an item's lists: the item written at the path, or above
     * what is written there, gets for each list it holds the named count field (a chat its
     * numberOfActiveMembers, a post its commentCount and likeCount).
     */
    private void count(JsonNode written, String path) {
        JsonNode item = written;
        for (String at = path; at.startsWith(API + "/"); at = parent(at), item = find(at)) {
            for (String list : (Iterable<String>) mCounts::fieldNames) {
                if (item instanceof ObjectNode && item.path(list).isArray()) {
                    ((ObjectNode) item).put(mCounts.get(list).asText(), item.get(list).size());
                }
            }
        }
    }

    /**
     * The PBX keeps a contact as one record: a contact put reaches each copy with its key, wherever
     * it is stored (in its extension, the session).
     */
    private static void putCopies(JsonNode node, JsonNode contact) {
        if (node instanceof ObjectNode && node.path("key").equals(contact.get("key"))) {
            ((ObjectNode) node).setAll((ObjectNode) contact);
        }
        node.forEach(child -> putCopies(child, contact));
    }

    /**
     * As the PBX holds them, an object sent with an extensionKey and no contact (a chat member
     * invited or in a new chat, a queue member added) gets its extension's contact.
     */
    private void withContacts(JsonNode node) {
        if (node instanceof ObjectNode && node.has("extensionKey") && !node.has("contact")) {
            ((ObjectNode) node).set("contact", find(API + "/extensions/" + node.get("extensionKey").asText() + "/contact"));
        }
        node.forEach(this::withContacts);
    }

    /** A list of plain keys (a chat's admins) gets the key of the item added. */
    private JsonNode add(ArrayNode collection, JsonNode item) {
        int index = indexOf(collection, item.path("key").asText(null));
        item = collection.path(0).isTextual() && item.has("key") ? item.get("key") : item;
        if (index < 0) {
            collection.add(item);
            return item;
        }
        collection.set(index, merge(collection.get(index), item));
        return collection.get(index);
    }

    private boolean remove(String path) {
        int index = itemIndex(path);
        boolean removed = removeNested(path);
        return mStore.remove(path) != null || index >= 0 && ((ArrayNode) mStore.get(parent(path))).remove(index) != null
                || removed;
    }

    /**
     * Removes from a list that a stored item holds as a field: .../{item}/{field} empties the list
     * (or removes a field that is no list), .../{item}/{field}/{key} removes its item with that key.
     */
    private boolean removeNested(String path) {
        JsonNode owner = find(parent(path));
        String name = name(path);
        if (owner instanceof ObjectNode && owner.has(name)) {
            if (owner.get(name).isArray()) {
                ((ArrayNode) owner.get(name)).removeAll();
            } else {
                ((ObjectNode) owner).remove(name);
            }
            return true;
        }
        owner = parent(path).isEmpty() ? null : find(parent(parent(path)));
        JsonNode list = owner == null ? null : owner.get(name(parent(path)));
        int index = indexOf(list, name);
        return index >= 0 && ((ArrayNode) list).remove(index) != null;
    }

    private static String parent(String path) {
        return path.substring(0, path.lastIndexOf('/'));
    }

    /** The last segment of the path. */
    private static String name(String path) {
        return path.substring(parent(path).length() + 1);
    }

    /**
     * Index of the path's item in the collection stored one level up, or -1.
     */
    private int itemIndex(String path) {
        return indexOf(mStore.get(parent(path)), name(path));
    }

    /**
     * Index of the item of the collection that has the key among its top-level text values, or -1.
     */
    private static int indexOf(JsonNode collection, String key) {
        if (collection != null && collection.isArray() && key != null) {
            for (int i = 0; i < collection.size(); i++) {
                if (collection.get(i).asText().equals(key)) {
                    return i;
                }
                for (JsonNode value : collection.get(i)) {
                    if (value.isTextual() && value.asText().equals(key)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The fields sent replace the stored ones; the app sends partial objects (null fields left out).
     * Members change only through .../members: an update keeps them.
     */
    private static JsonNode merge(JsonNode stored, JsonNode body) {
        if (stored instanceof ObjectNode && body instanceof ObjectNode) {
            return ((ObjectNode) stored).setAll((ObjectNode) ((ObjectNode) body).without("members"));
        }
        return body;
    }

    private void send(HttpExchange exchange, int status, JsonNode node) throws IOException {
        if (node == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        Matcher data = DATA_URI.matcher(node.isTextual() ? node.asText() : "");
        byte[] bytes = data.matches() ? Base64.getDecoder().decode(data.group(2)) : mMapper.writeValueAsBytes(node);
        exchange.getResponseHeaders().add("Content-Type", data.matches() ? data.group(1) : "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
