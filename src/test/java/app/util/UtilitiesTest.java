/*
 * Checks several small runtime helpers. CollectionToArrayKt.toArray must fill arrays from a
 * collection's iterator whatever size() reports. JvmClassMappingKt must map primitive classes to
 * their boxed forms. RandomSource's default must draw from a per-thread Random.
 * MainHandlerFactory's handlers, with HandlerContext, must run dispatched blocks on the main
 * looper only once it idles.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.dispatch.MainHandlerFactory;
import app.random.RandomSource;
import app.random.ThreadLocalRandomSource;
import c3.HandlerContext;
import classmap.JvmClassMappingKt;

import java.lang.invoke.MethodType;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** toArray, JvmClassMappingKt, RandomSource, MainHandlerFactory with the c3 HandlerContext. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /** A collection whose size() says size while its iterator yields items. */
    @SafeVarargs
    private static <T> Collection<T> sized(int size, T... items) {
        // size() can disagree with the iterator, to show toArray follows the iterator.
        return new AbstractCollection<T>() {
            @Override public Iterator<T> iterator() { return List.of(items).iterator(); }
            @Override public int size() { return size; }
        };
    }

    @Test
    public void toArrayFollowsTheIterator() {
        Object[] empty = CollectionToArrayKt.toArray(new ArrayList<>());
        assertEquals(0, empty.length);
        // An empty iteration returns the same shared empty array, even when size() claims 3.
        assertSame(empty, CollectionToArrayKt.toArray(sized(3)));
        assertArrayEquals(new Object[] {1, 2, 3, 4, 5}, CollectionToArrayKt.toArray(sized(2, 1, 2, 3, 4, 5)));
        assertArrayEquals(new Object[] {1, 2}, CollectionToArrayKt.toArray(sized(5, 1, 2)));

        String[] big = {"x", "x", "x", "x"};
        assertSame(big, CollectionToArrayKt.toArray(List.of("a", "b"), big));
        // When the given array is larger, items fill it in place, the slot after them is set to
        // null and the rest is left as it was.
        assertArrayEquals(new String[] {"a", "b", null, "x"}, big);
        Object[] grown = CollectionToArrayKt.toArray(sized(1, "a", "b", "c"), new String[1]);
        // A too-small array is replaced by a new one of the same component type, sized to the
        // items iterated.
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new String[] {"a", "b", "c"}, grown);
        assertArrayEquals(new String[] {"a"}, CollectionToArrayKt.toArray(sized(3, "a"), new String[0]));
        String[] reused = {"x", "x"};
        assertSame(reused, CollectionToArrayKt.toArray(List.of(), reused));
        // Even with no items, slot 0 of the given array becomes null.
        assertArrayEquals(new String[] {null, "x"}, reused);
    }

    @Test
    public void javaObjectTypeBoxesPrimitives() {
        for (Class<?> type : new Class<?>[] {boolean.class, byte.class, char.class, short.class, int.class,
                long.class, float.class, double.class, void.class, String.class}) {
            // MethodType.wrap gives the boxed type for primitives, Void for void, and leaves
            // String as it is.
            assertEquals(MethodType.methodType(type).wrap().returnType(),
                    JvmClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(type)));
        }
    }

    @Test
    public void defaultRandomUsesThisThreadsRandom() throws Exception {
        ThreadLocalRandomSource source = (ThreadLocalRandomSource) RandomSource.getImplementation();
        Random mine = source.getRandom();
        assertSame(mine, source.getRandom());
        Random[] other = new Random[1];
        Thread thread = new Thread(() -> other[0] = source.getRandom());
        thread.start();
        thread.join();
        assertNotSame(mine, other[0]);
        mine.setSeed(7);
        // Seeding this thread's Random with 7 makes DEFAULT's next int equal new Random(7)'s,
        // which shows DEFAULT draws from the calling thread's instance.
        assertEquals(new Random(7).nextInt(), RandomSource.DEFAULT.nextInt());
    }

    @Test
    public void dispatcherRunsBlocksOnTheMainLooper() throws Exception {
        Looper main = Looper.getMainLooper();
        // true makes every message sent through this handler asynchronous.
        Handler handler = MainHandlerFactory.createHandler(main, true);
        Message async = Message.obtain(), plain = Message.obtain();
        handler.sendMessage(async);
        MainHandlerFactory.createHandler(main, false).sendMessage(plain);
        assertTrue(async.isAsynchronous());
        assertFalse(plain.isAsynchronous());

        HandlerContext dispatcher = new HandlerContext(handler, "main");
        HandlerContext immediate = dispatcher.getImmediate();
        assertSame(immediate, immediate.getImmediate());
        assertEquals("main.immediate", immediate.toString());
        // The immediate form is its own immediate, prints with a ".immediate" suffix, and still
        // equals the base dispatcher.
        assertEquals(dispatcher, immediate);
        assertTrue(dispatcher.isDispatchNeeded(EmptyCoroutineContext.INSTANCE));
        // The immediate form needs no dispatch on the main thread, but does from another thread.
        assertFalse(immediate.isDispatchNeeded(EmptyCoroutineContext.INSTANCE));
        boolean[] neededElsewhere = new boolean[1];
        Thread thread = new Thread(() -> neededElsewhere[0] = immediate.isDispatchNeeded(EmptyCoroutineContext.INSTANCE));
        thread.start();
        thread.join();
        assertTrue(neededElsewhere[0]);

        List<Looper> ranOn = new ArrayList<>();
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn.add(Looper.myLooper()));
        // Dispatch only posts the block; it runs on the main looper once the looper idles.
        assertTrue(ranOn.isEmpty());
        shadowOf(main).idle();
        assertEquals(List.of(main), ranOn);
        // The shared instance likewise runs blocks on the main looper.
        MainHandlerFactory.instance.dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn.add(Looper.myLooper()));
        shadowOf(main).idle();
        assertEquals(List.of(main, main), ranOn);
    }
}
