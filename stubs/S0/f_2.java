package S0;

import D0.l_2;

/** Stand-in for the obfuscated ad request (S0.f_2): it carries nothing. */
public class f_2 {
    public f_2(l_2 builder) {
    }
}
