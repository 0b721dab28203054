package com.gartania;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.RunContext;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs a WorldEdit operation a slice per server tick through the Bukkit scheduler, and holds back
 * closing an edit session until a pending operation has finished.
 */
public final class AsyncOperationBridge {
    private static final ConcurrentLinkedQueue<Pending> PENDING = new ConcurrentLinkedQueue<>();
    private AsyncOperationBridge() {}
    private static final class Pending { final Operation operation; volatile EditSession editSession; Pending(Operation o){operation=o;}}
    // Lets an operation run only until the given time budget (in nanoseconds) is used up.
    private static final class Context extends RunContext { private final long deadline; Context(long ns){deadline=System.nanoTime()+ns;} public boolean shouldContinue(){return System.nanoTime()<deadline;} }

    public static void complete(Operation first) {
        try {
            // The entry is queued before the task is scheduled, so a close() call made before the
            // first tick attaches its session to this operation.
            Pending pending = new Pending(first); PENDING.add(pending);
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
            Object scheduler = bukkit.getMethod("getScheduler").invoke(null);
            Object pm = bukkit.getMethod("getPluginManager").invoke(null);
            Object plugin = pm.getClass().getMethod("getPlugin", String.class).invoke(pm, "GartaNia");
            Method resume = Operation.class.getMethod("resume", RunContext.class);
            // Lets the runnable cancel its own task; the handle is set before the first tick.
            Object[] taskHolder = new Object[1];
            taskHolder[0] = scheduler.getClass().getMethod("runTaskTimer", Class.forName("org.bukkit.plugin.Plugin"), Runnable.class, long.class, long.class)
                .invoke(scheduler, plugin, new Runnable() { Operation current=first; boolean done;
                    // Each tick resumes with a 4 ms budget (4,000,000 ns). Resume returns the next
                    // operation, or null when finished. On finish or error the session is closed
                    // and the task cancelled; done makes any later tick return at once.
                    public void run(){ if(done)return; try { current=(Operation)resume.invoke(current,new Context(4_000_000L)); if(current==null){done=true; PENDING.remove(pending); closeNow(pending.editSession);} } catch(Throwable error){ done=true; PENDING.remove(pending); closeNow(pending.editSession); error.printStackTrace(); }
                        if(done) try { taskHolder[0].getClass().getMethod("cancel").invoke(taskHolder[0]); } catch(Throwable ignored){} }
                }, 1L, 1L);
        } catch(Throwable error){ PENDING.removeIf(p->p.operation==first); throw new RuntimeException(error); }
    }
    // Defers closing to the first pending operation that has no session yet; closes at once otherwise.
    public static void close(EditSession session){ for(Pending p:PENDING) if(p.editSession==null){p.editSession=session;return;} closeNow(session); }
    /**
     * A null session is ignored, and errors from close are swallowed.
     */
    private static void closeNow(EditSession session){ if(session!=null) try{session.close();}catch(Throwable ignored){} }
}
