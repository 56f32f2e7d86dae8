package com.google.firebase.database;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The database stand-in's rules that the app's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("/test/").push();
    private final List<Object> events = new ArrayList<>();
    private final ValueEventListener values = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            events.add(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };
    private final ChildEventListener children = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            events.add("added " + snapshot.getKey() + " after " + previousChildName);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            events.add("changed " + snapshot.getKey() + " " + snapshot.getValue());
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            events.add("removed " + snapshot.getKey());
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            events.add("moved " + snapshot.getKey());
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    @Test
    public void pathsPushKeysAndWrites() throws Exception {
        FirebaseDatabase.getInstance().getReference("/test/" + ref.getKey() + "/a/").child("/b/c/").setValue("x");
        assertEquals("c", ref.child("a/b/c").getKey());
        assertEquals("x", read(ref.child("a").child("b/c")).getValue());
        assertEquals("x", read(ref).child("/a/b/c/").getValue());

        List<String> pushed = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            DatabaseReference child = ref.child("p").push();
            child.setValue(i);
            pushed.add(child.getKey());
            if (i % 10 == 0)
                Thread.sleep(2);
        }
        assertEquals(pushed, keys(read(ref.child("p"))));

        List<String> completed = new ArrayList<>();
        DatabaseReference w = ref.child("w");
        w.setValue(map("z", 1, "m", map("q", 2)), (error, r) -> completed.add("set " + error));
        idle();
        w.addValueEventListener(values);
        idle();
        events.clear();
        w.updateChildren(map("x/y", 1, "z", null, "m", map("p", 3)), (error, r) -> completed.add("update " + error));
        assertEquals(Arrays.asList("set null"), completed);
        idle();
        assertEquals(Arrays.asList("set null", "update null"), completed);
        assertEquals(1, events.size());
        DataSnapshot s = (DataSnapshot) events.get(0);
        assertEquals(1L, s.child("x/y").getValue());
        assertFalse(s.child("z").exists());
        assertEquals(map("p", 3L), s.child("m").getValue());
        w.removeValue((error, r) -> completed.add("remove " + error));
        idle();
        assertEquals("remove null", completed.get(2));
        assertFalse(((DataSnapshot) events.get(1)).exists());

        long before = System.currentTimeMillis();
        ref.child("t").setValue(ServerValue.TIMESTAMP);
        long time = read(ref.child("t")).getValue(Long.class);
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void valuesReadBackAsTheFirebaseClientGivesThem() {
        ref.setValue(map("i", 5, "l", 6L, "d", 2.5, "w", 3.0, "b", true, "s", "x"));
        DataSnapshot s = read(ref);
        assertEquals(5L, s.child("i").getValue());
        assertEquals(6L, s.child("l").getValue());
        assertEquals(2.5, s.child("d").getValue());
        assertEquals(3L, s.child("w").getValue());
        assertEquals(5.0, s.child("i").getValue(Double.class), 0);
        assertEquals(2L, (long) s.child("d").getValue(Long.class));
        assertEquals(true, s.child("b").getValue(Boolean.class));
        assertEquals("x", s.child("s").getValue(String.class));
        assertNull(s.child("none").getValue(Long.class));
        assertThrows(DatabaseException.class, () -> s.child("i").getValue(String.class));
    }

    @Test
    public void listenersAndQueries() {
        ref.child("none").addValueEventListener(values);
        ref.addChildEventListener(children);
        assertTrue(events.isEmpty());
        idle();
        assertEquals(1, events.size());
        assertNull(((DataSnapshot) events.get(0)).getValue());
        events.clear();
        ref.child("a").setValue(1);
        ref.child("a").setValue(map("x", 1));
        ref.child("a/x").setValue(2);
        ref.child("b").setValue(1);
        ref.child("a").removeValue();
        assertTrue(events.isEmpty());
        idle();
        assertEquals(Arrays.asList("added a after null", "changed a {x=1}", "changed a {x=2}", "added b after a", "removed a"), events);
        ref.removeEventListener(children);

        DatabaseReference q = ref.child("q");
        q.setValue(map("k1", map("n", "v"), "k2", map("n", "w"), "k3", map("n", "v")));
        assertEquals(Arrays.asList("k1", "k3"), keys(read(q.orderByChild("n").equalTo("v"))));
        assertEquals(Arrays.asList("k3"), keys(read(q.orderByChild("n").equalTo("v").limitToLast(1))));

        events.clear();
        q.orderByChild("n").limitToLast(2).addValueEventListener(values);
        q.removeEventListener(values);
        q.child("k4/n").setValue("v");
        idle();
        assertTrue(events.isEmpty());

        q.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                events.add(snapshot);
                q.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        q.child("k5/n").setValue("v");
        idle();
        q.child("k6/n").setValue("v");
        idle();
        assertEquals(1, events.size());
    }

    @Test
    public void keyAndChildOrder() {
        ref.setValue(map("b", map("v", "b"), "10", map("v", 10), "9", map("v", true), "a", map("v", 2.5),
                "-1", map("v", false), "01", map("w", 1), "x", map("v", "a"), "y", map("v", 10)));
        assertEquals(Arrays.asList("-1", "9", "10", "01", "a", "b", "x", "y"), keys(read(ref)));
        assertEquals(Arrays.asList("01", "-1", "9", "a", "10", "y", "x", "b"), keys(read(ref.orderByChild("v"))));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static DataSnapshot read(Query query) {
        DataSnapshot[] read = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    private static List<String> keys(DataSnapshot snapshot) {
        List<String> keys = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren())
            keys.add(child.getKey());
        return keys;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
