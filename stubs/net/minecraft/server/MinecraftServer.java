// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (not the real class).
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * An in-process server: the overworld, the nether and the end, a player list, a tick counter and a task queue.
 * {@link #execute} runs a task at once on the server thread when no task is running, otherwise queues it.
 */
public class MinecraftServer implements Executor {
    private final File serverDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean taskRunning;
    /** Extra: the thread that counts as the server thread (the constructing thread unless the host sets it). */
    public Thread serverThread = Thread.currentThread();
    /** Extra: ticks run so far. */
    public int tickCount;

    /** Extra: a server rooted at {@code serverDir}; world data lives in {@code serverDir/world}. */
    public MinecraftServer(File serverDir) {
        this.serverDir = serverDir;
        File world = new File(serverDir, "world");
        // Only these three levels exist here; the real server also creates a level for each extra
        // dimension a datapack defines.
        addLevel(Level.f_46428_, new File(world, "data"));
        addLevel(Level.NETHER, new File(world, "DIM-1/data"));
        addLevel(Level.END, new File(world, "DIM1/data"));
    }

    private void addLevel(ResourceKey<Level> key, File dataDir) {
        levels.put(key, new ServerLevel(this, key, dataDir));
    }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getLevel: null if unknown. */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** levelKeys: overworld first. */
    public Set<ResourceKey<Level>> m_129784_() { return Collections.unmodifiableSet(levels.keySet()); }

    /** Extra: getAllLevels (overworld first). */
    public Collection<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getServerDirectory */
    public File m_6237_() { return serverDir; }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return new File(serverDir, "world").toPath().resolve(resource.getId()).normalize();
    }

    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** Extra: counts one tick. */
    public void incrementTickCount() { tickCount++; }

    /** getProfileCache: none. */
    @Nullable
    public GameProfileCache m_129927_() { return null; }

    /** Runs inline on the server thread when no task is running; otherwise queues for {@link #runQueuedTasks()}. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread && !taskRunning) task.run();
        else tasks.add(task);
    }

    /** Extra: runs a task with the "task running" flag set, so nested execute() calls queue. */
    public void runTask(Runnable task) {
        boolean was = taskRunning;
        taskRunning = true;
        try {
            task.run();
        } finally {
            taskRunning = was;
        }
    }

    /** Extra: drains the queue, each task through {@link #runTask}. */
    public void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) runTask(task);
    }
}
