package H1;

import java.util.concurrent.Executor;

/** Stand-in for the consent SDK's executor (H1.A_2): it runs the task at once, on the caller's thread. */
public class A_2 implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
