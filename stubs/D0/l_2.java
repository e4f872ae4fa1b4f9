package D0;

/** Stand-in for the obfuscated ad request builder (D0.l_2); the int is the SDK's class kind. */
public class l_2 {
    public l_2(int kind) {
    }
}
