package H1;

/** Stand-in for the consent SDK's listener told that a consent information update succeeded. */
public interface UpdateSuccessListener {
    void a();
}
