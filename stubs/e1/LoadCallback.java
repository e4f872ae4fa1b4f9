package e1;

/** Stand-in for the callback that receives a loaded full-screen ad (a_2). */
public interface LoadCallback {
    void a(a_2 ad);
}
