// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** A setup event whose enqueued work runs on the loading thread once every listener has seen it. */
public class ParallelDispatchEvent extends Event
{
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> futures = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task)
    {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(task);
        futures.add(future);
        return future;
    }

    /** Stand-in hook: runs the enqueued tasks in order (StandInLoader, after posting). */
    public void runEnqueuedWork()
    {
        for (int i = 0; i < work.size(); i++)
        {
            try
            {
                work.get(i).run();
                futures.get(i).complete(null);
            }
            catch (RuntimeException e)
            {
                futures.get(i).completeExceptionally(e);
                throw e;
            }
        }
        work.clear();
        futures.clear();
    }
}
