package H1;

/**
 * Stand-in for the obfuscated consent information (H1.V_2): b runs the updates, c is its lock,
 * d says an update was asked for, a() says whether ads may be requested.
 */
public class V_2 implements ConsentInformation {
    public final c_2 b = new c_2();
    public final Object c = new Object();
    public boolean d;

    public boolean a() {
        return b.notRequired;
    }
}
