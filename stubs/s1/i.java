package s1;

/** Stand-in for the obfuscated consent request parameters (s1.i): the defaults, nothing to set. */
public class i {
}
