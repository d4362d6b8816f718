package de.dorbenix.fastplayerupdates;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.entity.Entity;

/**
 * Reflection bridge into the entity tracker of a Mojang-mapped Paper server.
 *
 * <p>Resolves once at {@link #create()}:
 * <pre>
 *   CraftWorld.getHandle()              -> ServerLevel
 *   ServerLevel.getChunkSource()        -> ServerChunkCache
 *   ServerChunkCache (ChunkMap field)   -> ChunkMap
 *   ChunkMap.entityMap                  -> map of ChunkMap$TrackedEntity by entity id
 *   TrackedEntity (ServerEntity field)  -> ServerEntity
 *   ServerEntity.updateInterval         -> int
 * </pre>
 */
final class TrackerAccess {

    private final Class<?> craftWorldClass;
    private final Class<?> craftEntityClass;

    private final Method craftWorldGetHandle;
    private final Method craftEntityGetHandle;
    private final Method getChunkSource;

    private final Field chunkMapField;
    private final Field entityMapField;
    private final Field serverEntityField;
    private final Field updateIntervalField;

    /** Fallback writer used when the reflective write is refused or ignored. */
    private UnsafeWriter unsafeWriter;

    private boolean unsafeWriterResolved;

    /** Values last written by this plugin, keyed by {@code Entity#getEntityId()}. */
    private final Map<Integer, Integer> applied = new HashMap<>();

    private TrackerAccess(Class<?> craftWorldClass,
                          Class<?> craftEntityClass,
                          Method craftWorldGetHandle,
                          Method craftEntityGetHandle,
                          Method getChunkSource,
                          Field chunkMapField,
                          Field entityMapField,
                          Field serverEntityField,
                          Field updateIntervalField) {
        this.craftWorldClass = craftWorldClass;
        this.craftEntityClass = craftEntityClass;
        this.craftWorldGetHandle = craftWorldGetHandle;
        this.craftEntityGetHandle = craftEntityGetHandle;
        this.getChunkSource = getChunkSource;
        this.chunkMapField = chunkMapField;
        this.entityMapField = entityMapField;
        this.serverEntityField = serverEntityField;
        this.updateIntervalField = updateIntervalField;
    }

    static TrackerAccess create() throws ReflectiveOperationException {
        ClassLoader cl = TrackerAccess.class.getClassLoader();

        Class<?> craftWorld = Class.forName("org.bukkit.craftbukkit.CraftWorld", true, cl);
        Class<?> craftEntity = Class.forName("org.bukkit.craftbukkit.entity.CraftEntity", true, cl);
        Class<?> serverLevel = Class.forName("net.minecraft.server.level.ServerLevel", true, cl);
        Class<?> serverChunkCache = Class.forName("net.minecraft.server.level.ServerChunkCache", true, cl);
        Class<?> chunkMap = Class.forName("net.minecraft.server.level.ChunkMap", true, cl);
        Class<?> trackedEntity = Class.forName("net.minecraft.server.level.ChunkMap$TrackedEntity", true, cl);
        Class<?> serverEntity = Class.forName("net.minecraft.server.level.ServerEntity", true, cl);

        Method worldHandle = craftWorld.getMethod("getHandle");
        worldHandle.setAccessible(true);

        Method entityHandle = craftEntity.getMethod("getHandle");
        entityHandle.setAccessible(true);

        Method chunkSource = serverLevel.getMethod("getChunkSource");
        chunkSource.setAccessible(true);

        // Fields are looked up by type or by name, walking up the class hierarchy.
        Field chunkMapRef = findFieldByType(serverChunkCache, chunkMap);
        Field entityMap = findFieldByName(chunkMap, "entityMap");
        Field serverEntityRef = findFieldByType(trackedEntity, serverEntity);

        Field updateInterval = findFieldByName(serverEntity, "updateInterval");
        // getInt and setInt are used throughout. A field of another type would be widened on read
        // or refused on write.
        if (updateInterval.getType() != int.class) {
            throw new NoSuchFieldException("ServerEntity.updateInterval is not an int");
        }
        updateInterval.setAccessible(true);

        return new TrackerAccess(craftWorld, craftEntity, worldHandle, entityHandle, chunkSource,
                chunkMapRef, entityMap, serverEntityRef, updateInterval);
    }

    private static Field findFieldByName(Class<?> owner, String name) throws NoSuchFieldException {
        // Object itself is never searched, and reaching it ends the walk with
        // NoSuchFieldException.
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // walk up the hierarchy
            }
        }
        throw new NoSuchFieldException(owner.getName() + "." + name);
    }

    private static Field findFieldByType(Class<?> owner, Class<?> type) throws NoSuchFieldException {
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Only an exact type match counts, and the first match wins. getDeclaredFields
                // order is unspecified, so a class with two such fields has no fixed pick.
                if (f.getType() == type) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException("no field of type " + type.getName() + " in " + owner.getName());
    }

    /**
     * Sets (or re-asserts) the tracker update interval for {@code entity}.
     *
     * @return true if the entity is currently being tracked and the value was applied.
     */
    boolean setUpdateInterval(Entity entity, int interval) throws ReflectiveOperationException {
        Object serverEntity = serverEntityOf(entity);
        if (serverEntity == null) {
            return false;
        }
        Integer previous = applied.get(entity.getEntityId());
        // The write is skipped only if both the cache and the live field match. The live read
        // catches the server resetting the value since the last write.
        if (previous != null && previous == interval && updateIntervalField.getInt(serverEntity) == interval) {
            return true; // already in place, spare the reflective write
        }
        writeInterval(serverEntity, interval);
        applied.put(entity.getEntityId(), interval);
        return true;
    }

    /** Current tracker update interval, or {@code -1} if the entity is not tracked. */
    int getUpdateInterval(Entity entity) throws ReflectiveOperationException {
        Object serverEntity = serverEntityOf(entity);
        return serverEntity == null ? -1 : updateIntervalField.getInt(serverEntity);
    }

    /**
     * Writes the interval via reflection, with {@code sun.misc.Unsafe} as a fallback should the
     * field write be refused — either by throwing or by silently ignoring it.
     */
    private void writeInterval(Object serverEntity, int interval) throws ReflectiveOperationException {
        try {
            updateIntervalField.setInt(serverEntity, interval);
        } catch (IllegalAccessException | UnsupportedOperationException e) {
            unsafeWrite(serverEntity, interval, e);
            return;
        }
        // A setInt that returns normally can still leave the field unchanged, and this read-back
        // detects that case.
        if (updateIntervalField.getInt(serverEntity) != interval) {
            unsafeWrite(serverEntity, interval, null);
        }
    }

    private void unsafeWrite(Object serverEntity, int interval, Exception cause)
            throws ReflectiveOperationException {
        // The lookup is tried only once and a null result is kept, so later refusals throw at once
        // without retrying it.
        if (!unsafeWriterResolved) {
            unsafeWriterResolved = true;
            unsafeWriter = UnsafeWriter.tryCreate(updateIntervalField);
        }
        if (unsafeWriter == null) {
            // cause is null when the reflective write returned normally but had no effect.
            throw new ReflectiveOperationException(
                    "cannot write ServerEntity.updateInterval (reflective write refused or ignored, "
                            + "and sun.misc.Unsafe is unavailable)", cause);
        }
        unsafeWriter.putInt(serverEntity, interval);
        // The raw write is confirmed by reading back through the reflective field.
        if (updateIntervalField.getInt(serverEntity) != interval) {
            throw new ReflectiveOperationException(
                    "write to ServerEntity.updateInterval did not stick even via Unsafe");
        }
    }

    /** Last-resort int write via {@code sun.misc.Unsafe}, resolved reflectively itself. */
    private record UnsafeWriter(Object unsafe, Method putInt, long offset) {

        static UnsafeWriter tryCreate(Field field) {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                // theUnsafe is a static field, so it is read with a null target.
                Object unsafe = theUnsafe.get(null);
                Method offsetOf = unsafeClass.getMethod("objectFieldOffset", Field.class);
                // The offset of the instance field is reused by putInt for every ServerEntity
                // passed in.
                long offset = (long) offsetOf.invoke(unsafe, field);
                Method putInt = unsafeClass.getMethod("putInt", Object.class, long.class, int.class);
                return new UnsafeWriter(unsafe, putInt, offset);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                return null;
            }
        }

        void putInt(Object target, int value) throws ReflectiveOperationException {
            putInt.invoke(unsafe, target, offset, value);
        }
    }

    /** Drops the last written value for an entity, so the next set writes again. */
    void forget(Entity entity) {
        // With no cached value, the next setUpdateInterval always performs the write.
        applied.remove(entity.getEntityId());
    }

    void forgetAll() {
        applied.clear();
    }

    /**
     * @return the vanilla {@code ServerEntity}, or null if not tracked (yet) or not a Paper
     *     entity wrapper.
     */
    private Object serverEntityOf(Entity entity) throws ReflectiveOperationException {
        World world = entity.getWorld();
        if (!craftWorldClass.isInstance(world) || !craftEntityClass.isInstance(entity)) {
            return null; // not a Paper wrapper, not trackable through these views
        }
        // Resolved from the entity's current world on every call, so a world change is followed
        // without cached state.
        Object level = craftWorldGetHandle.invoke(world);
        Object chunkSource = getChunkSource.invoke(level);
        Object chunkMap = chunkMapField.get(chunkSource);
        Object entityMap = entityMapField.get(chunkMap);

        Object tracked = mapGet(entityMap, entity.getEntityId());
        // Absent from the tracker's entity map means the entity is not tracked, or not yet.
        if (tracked == null) {
            return null;
        }
        return serverEntityField.get(tracked);
    }

    private Object mapGet(Object map, int key) throws ReflectiveOperationException {
        try {
            // A primitive-int-keyed map offers get(int). setAccessible is needed because the
            // concrete map class may be non-public even though the method is public. The method is
            // looked up again on every call.
            Method get = map.getClass().getMethod("get", int.class); // primitive int key
            get.setAccessible(true);
            return get.invoke(map, key);
        } catch (NoSuchMethodException e) {
            // For a plain Map, the int key is boxed to Integer.
            Method get = map.getClass().getMethod("get", Object.class); // boxing Map
            return get.invoke(map, key);
        }
    }
}
