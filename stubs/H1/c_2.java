package H1;

import java.util.concurrent.Executor;

/**
 * Stand-in for the obfuscated consent updater (H1.c_2): j is the executor its updates run on;
 * notRequired is what the last update found.
 */
public class c_2 {
    public final Executor j = new A_2();
    volatile boolean notRequired;
}
