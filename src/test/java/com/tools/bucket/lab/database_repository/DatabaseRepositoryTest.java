/*
 * Exercises DatabaseRepository round trips under Robolectric by storing Entity rows through its
 * Single-returning calls and checking what comes back. Each call is waited on with RxAwait.await,
 * which idles the main looper until a value or an error arrives and fails the test on an error.
 * setUp initialises the repository with the application, registers Owner as a field converter and
 * then registers Entity, and it does all of this before any test makes a call.
 */
package com.tools.bucket.lab.database_repository;

import static com.tools.bucket.lab.RxAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRepositoryTest {

    /**
     * Stored only as the nested owner field of Entity; the first test expects its name to come
     * back intact.
     */
    public static class Owner {
        public String name;
    }

    public static class Entity {
        /**
         * Starts null; the first test expects put to hand back the entity with this set above
         * zero.
         */
        public Long _id;
        public String title;
        public List<String> tags;
        public Owner owner;
    }

    @Before
    public void setUp() {
        DatabaseRepository.init(RuntimeEnvironment.getApplication());
        // Owner is registered before Entity, whose owner field holds an Owner.
        DatabaseRepository.registerFieldConverterFactory(Owner.class);
        DatabaseRepository.registerType(Entity.class);
    }

    /**
     * Tags and owner name are derived from the arguments, e.g. entity("first", "a", "b") gives
     * tags [a, b] and owner name "owner of first", which the first test reads back.
     */
    private static Entity entity(String title, String... tags) {
        Entity entity = new Entity();
        entity.title = title;
        entity.tags = Arrays.asList(tags);
        entity.owner = new Owner();
        entity.owner.name = "owner of " + title;
        return entity;
    }

    @Test
    public void entityIsPutQueriedAndDeleted() {
        Entity put = await(DatabaseRepository.put(entity("first", "a", "b")));
        assertTrue(put._id > 0);

        List<Entity> found = await(DatabaseRepository.get(Entity.class, put._id));
        assertEquals(1, found.size());
        assertEquals("first", found.get(0).title);
        assertEquals(Arrays.asList("a", "b"), found.get(0).tags);
        assertEquals("owner of first", found.get(0).owner.name);

        await(DatabaseRepository.delete(found.get(0)));
        // getCount yields a boxed value; the cast makes assertEquals compare two longs rather than
        // a Long with an Object.
        assertEquals(0L, (long) await(DatabaseRepository.getCount(Entity.class)));
    }

    @Test
    public void selectionDeletesAndDeleteAllCountRows() {
        // Three rows x, y and z. Deleting where title = "y" must remove exactly 1, leaving 2 that
        // match title != "y", and deleteAll then reports those 2 rows.
        await(DatabaseRepository.putAll(Arrays.asList(entity("x"), entity("y"), entity("z"))));

        assertEquals(1L, (long) await(DatabaseRepository.delete(Entity.class, "title = ?", "y")));
        assertEquals(2, await(DatabaseRepository.get(Entity.class, "title != ?", "y")).size());
        assertEquals(2L, (long) await(DatabaseRepository.deleteAll(Entity.class)));
        assertTrue(await(DatabaseRepository.getAll(Entity.class)).isEmpty());
    }

    @Test
    public void deleteByIdTellsWhetherARowWent() {
        Entity put = await(DatabaseRepository.put(entity("only")));

        assertTrue(await(DatabaseRepository.delete(Entity.class, put._id)));
        // The row is already gone, so the second delete of the same id is expected to report
        // false.
        assertEquals(false, await(DatabaseRepository.delete(Entity.class, put._id)));
    }
}
