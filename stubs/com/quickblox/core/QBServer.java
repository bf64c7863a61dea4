// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.auth.model.QBProvider;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.location.model.QBLocation;
import com.quickblox.messages.model.QBDevice;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.model.QBUser;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * The server, shared by every caller in the process: sessions, users, locations, dialogs with
 * their rooms and saved messages, push subscriptions and events; also the app's session token
 * and chat connection. The SDK classes run their requests here and get the answer on the main
 * looper. Every record takes the next id of one sequence counting up from 1.
 */
public final class QBServer {

    /** A request the server refuses; its message goes to onError. */
    public static final class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    private static final class Subscription {
        final int id;
        final int userId;
        final String deviceId;
        String registrationId;
        QBEnvironment environment;

        Subscription(int id, int userId, String deviceId) {
            this.id = id;
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }

    private static QBServer s = new QBServer();

    private int lastId;
    private String token;
    private QBChatService chatService;
    /** Session token -> id of the user signed in to it (null: not signed in). */
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, QBUser> users = new HashMap<>();
    private final Map<String, Integer> facebookUsers = new HashMap<>();
    private final Map<Integer, QBLocation> locations = new LinkedHashMap<>();
    /** Room JID -> dialog, saved messages, joined chats. */
    private final Map<String, QBDialog> dialogs = new LinkedHashMap<>();
    private final Map<String, List<QBChatMessage>> history = new HashMap<>();
    private final Map<String, List<QBGroupChat>> occupants = new HashMap<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final List<QBEvent> events = new ArrayList<>();

    private QBServer() {
    }

    // ---- the host's part (the start and the tests) ----

    /** Forgets everything: server records, the app's session and chat connection. */
    public static void reset() {
        s = new QBServer();
    }

    /** The push events created so far, oldest first. */
    public static List<QBEvent> events() {
        return new ArrayList<>(s.events);
    }

    // ---- plumbing of the SDK classes ----

    /**
     * Runs the request and posts its answer: onSuccess(result, params), or onSuccess() when the
     * result is null, or onError with the failure's message.
     */
    public static <T> void answer(final QBEntityCallbackImpl<T> callback, Supplier<T> request) {
        // The request runs at once on the calling thread, so the records change before this method
        // returns and only the callback is posted; the QuickBlox SDK performs its requests in the
        // background.
        try {
            final T result = request.get();
            post(() -> {
                if (result == null) {
                    callback.onSuccess();
                } else {
                    callback.onSuccess(result, new Bundle());
                }
            });
        } catch (Failure e) {
            final List<String> errors = new ArrayList<>(Collections.singletonList(e.getMessage()));
            post(() -> callback.onError(errors));
        }
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String token() {
        return s.token;
    }

    public static QBChatService chatService() {
        return s.chatService;
    }

    public static void setChatService(QBChatService chatService) {
        s.chatService = chatService;
    }

    private static String session() {
        if (s.token == null) {
            throw new Failure("No session: create one with QBAuth.createSession");
        }
        return s.token;
    }

    private static int signedInUser() {
        Integer id = s.sessions.get(session());
        if (id == null) {
            throw new Failure("No user is signed in to the session");
        }
        return id;
    }

    private static QBUser copy(QBUser user) {
        QBUser copy = new QBUser(user.getId());
        copy.setFullName(user.getFullName());
        copy.setLogin(user.getLogin());
        return copy;
    }

    // ---- sessions and users ----

    public static QBSession createSession() {
        if (QBSettings.getInstance().applicationId == null) {
            throw new Failure("Application keys are not set: call QBSettings.fastConfigInit");
        }
        s.token = UUID.randomUUID().toString();
        s.sessions.put(s.token, null);
        return new QBSession(s.token);
    }

    public static QBUser signIn(String provider, String accessToken) {
        String token = session();
        if (!QBProvider.FACEBOOK.equals(provider)) {
            throw new Failure("Unsupported provider: " + provider);
        }
        Profile account = SimpleFacebook.getAccount(accessToken);
        if (account == null) {
            throw new Failure("Facebook access token is not valid");
        }
        Integer id = s.facebookUsers.get(account.getId());
        if (id == null) {
            QBUser user = new QBUser(++s.lastId);
            user.setFullName(account.getName());
            user.setLogin("fb" + account.getId());
            s.users.put(user.getId(), user);
            s.facebookUsers.put(account.getId(), user.getId());
            id = user.getId();
        }
        s.sessions.put(token, id);
        return copy(s.users.get(id));
    }

    public static ArrayList<QBUser> usersByFacebookIds(Collection<String> facebookIds) {
        session();
        ArrayList<QBUser> result = new ArrayList<>();
        for (String facebookId : facebookIds) {
            Integer id = s.facebookUsers.get(facebookId);
            if (id != null) {
                result.add(copy(s.users.get(id)));
            }
        }
        return result;
    }

    /** Chat login: the password must be a session token signed in as that user. */
    public static Integer chatUser(QBUser user) {
        Integer id = s.sessions.get(user.getPassword());
        if (id == null || !id.equals(user.getId())) {
            throw new Failure("Not authorized: unknown user or password");
        }
        return id;
    }

    // ---- locations ----

    /** A copy of the location as the server answers it: with its user. */
    private static QBLocation located(int id, int userId, QBLocation from) {
        QBLocation location = new QBLocation(from.getLatitude(), from.getLongitude());
        location.setId(id);
        location.setUserId(userId);
        location.setUser(copy(s.users.get(userId)));
        location.setStatus(from.getStatus());
        return location;
    }

    private static QBLocation stored(Integer id) {
        QBLocation location = s.locations.get(id);
        if (location == null) {
            throw new Failure("Location not found: " + id);
        }
        return location;
    }

    private static QBLocation own(Integer id) {
        QBLocation location = stored(id);
        if (location.getUserId() != signedInUser()) {
            throw new Failure("Location " + id + " belongs to another user");
        }
        return location;
    }

    public static QBLocation createLocation(QBLocation location) {
        QBLocation created = located(++s.lastId, signedInUser(), location);
        s.locations.put(created.getId(), created);
        return located(created.getId(), created.getUserId(), created);
    }

    public static QBLocation updateLocation(QBLocation location) {
        QBLocation old = own(location.getId());
        QBLocation updated = located(old.getId(), old.getUserId(), location);
        s.locations.put(updated.getId(), updated);
        return located(updated.getId(), updated.getUserId(), updated);
    }

    public static Void deleteLocation(int id) {
        own(id);
        s.locations.remove(id);
        return null;
    }

    /** Locations of those users (all when null), oldest first. */
    public static ArrayList<QBLocation> locations(Integer[] userIds) {
        session();
        ArrayList<QBLocation> result = new ArrayList<>();
        for (QBLocation location : s.locations.values()) {
            if (userIds == null || Arrays.asList(userIds).contains(location.getUserId())) {
                result.add(located(location.getId(), location.getUserId(), location));
            }
        }
        return result;
    }

    // ---- dialogs and rooms ----

    private static QBDialog copy(QBDialog dialog) {
        QBDialog copy = new QBDialog();
        copy.setName(dialog.getName());
        copy.setType(dialog.getType());
        copy.setRoomJid(dialog.getRoomJid());
        return copy;
    }

    public static QBDialog createDialog(QBDialog dialog) {
        signedInUser();
        QBDialog created = copy(dialog);
        // The number in the room JID is the next value of the shared counter, where QuickBlox puts
        // the dialog's own id, a hex string.
        created.setRoomJid(QBSettings.getInstance().applicationId + "_" + (++s.lastId) + "@muc.chat.quickblox.com");
        s.dialogs.put(created.getRoomJid(), created);
        s.history.put(created.getRoomJid(), new ArrayList<QBChatMessage>());
        s.occupants.put(created.getRoomJid(), new ArrayList<QBGroupChat>());
        return copy(created);
    }

    /** Dialogs of the type whose name is one of builder.in("name", ...) (any when not given). */
    public static ArrayList<QBDialog> dialogs(QBDialogType type, QBRequestGetBuilder builder) {
        session();
        Object[] names = builder.getIn("name");
        List<String> wanted = new ArrayList<>();
        if (names != null) {
            for (Object name : names) {
                wanted.add(String.valueOf(name));
            }
        }
        ArrayList<QBDialog> result = new ArrayList<>();
        for (QBDialog dialog : s.dialogs.values()) {
            if (dialog.getType() == type && (names == null || wanted.contains(dialog.getName()))) {
                result.add(copy(dialog));
            }
        }
        return result;
    }

    public static ArrayList<QBChatMessage> dialogMessages(QBDialog dialog, QBRequestGetBuilder builder) {
        session();
        List<QBChatMessage> saved = s.history.get(dialog.getRoomJid());
        if (saved == null) {
            throw new Failure("Dialog not found: " + dialog.getName());
        }
        ArrayList<QBChatMessage> result = new ArrayList<>(saved);
        Comparator<QBChatMessage> byDate = Comparator.comparingLong(QBChatMessage::getDateSent);
        // Only date_sent is honoured as a descending sort; any other field still leaves the
        // messages oldest first, where QuickBlox sorts by the field named.
        result.sort("date_sent".equals(builder.getSortDesc()) ? byDate.reversed() : byDate);
        int limit = builder.getPagesLimit();
        if (limit > 0 && result.size() > limit) {
            result.subList(limit, result.size()).clear();
        }
        return result;
    }

    private static List<QBGroupChat> room(String roomJid) {
        List<QBGroupChat> chats = s.occupants.get(roomJid);
        if (chats == null) {
            throw new Failure("Room not found: " + roomJid);
        }
        return chats;
    }

    public static void join(String roomJid, QBGroupChat chat) {
        List<QBGroupChat> chats = room(roomJid);
        if (!chats.contains(chat)) {
            chats.add(chat);
        }
    }

    public static void leave(String roomJid, QBGroupChat chat) {
        List<QBGroupChat> chats = s.occupants.get(roomJid);
        if (chats != null) {
            chats.remove(chat);
        }
    }

    /**
     * Takes a message the chat sends to its room: saves it when save_to_history is "1" and
     * returns the chats it goes to.
     */
    public static List<QBGroupChat> send(String roomJid, QBGroupChat chat, QBChatMessage message) {
        List<QBGroupChat> chats = room(roomJid);
        if (!chats.contains(chat)) {
            throw new Failure("Not joined to room " + roomJid);
        }
        if ("1".equals(message.getProperty("save_to_history"))) {
            s.history.get(roomJid).add(message);
        }
        return new ArrayList<>(chats);
    }

    // ---- push ----

    private static QBSubscription toSubscription(Subscription subscription) {
        return new QBSubscription(subscription.id, new QBDevice(subscription.deviceId));
    }

    /** Subscribes the signed-in user's device (again: takes the new registration id). */
    public static ArrayList<QBSubscription> subscribe(String registrationId, String deviceId, QBEnvironment environment) {
        int userId = signedInUser();
        Subscription subscription = null;
        for (Subscription each : s.subscriptions) {
            if (each.userId == userId && each.deviceId.equals(deviceId)) {
                subscription = each;
            }
        }
        if (subscription == null) {
            subscription = new Subscription(++s.lastId, userId, deviceId);
            s.subscriptions.add(subscription);
        }
        subscription.registrationId = registrationId;
        subscription.environment = environment;
        return new ArrayList<>(Collections.singletonList(toSubscription(subscription)));
    }

    public static ArrayList<QBSubscription> subscriptions() {
        int userId = signedInUser();
        ArrayList<QBSubscription> result = new ArrayList<>();
        for (Subscription subscription : s.subscriptions) {
            if (subscription.userId == userId) {
                result.add(toSubscription(subscription));
            }
        }
        return result;
    }

    public static Void deleteSubscription(int id) {
        int userId = signedInUser();
        for (Subscription subscription : s.subscriptions) {
            if (subscription.id == id && subscription.userId == userId) {
                s.subscriptions.remove(subscription);
                return null;
            }
        }
        throw new Failure("Subscription not found: " + id);
    }

    public static QBEvent createEvent(QBEvent event) {
        signedInUser();
        // The event is only kept for events(); nothing reaches the subscribed devices, unlike
        // QuickBlox, which delivers a push to its recipients.
        s.events.add(event);
        return event;
    }
}
