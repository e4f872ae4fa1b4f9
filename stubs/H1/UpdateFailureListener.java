package H1;

/** Stand-in for the consent SDK's listener told that a consent information update failed. */
public interface UpdateFailureListener {
    void a();
}
