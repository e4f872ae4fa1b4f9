package ads;

import android.content.Context;

import H1.ConsentInformation;
import H1.V_2;

/** The shared ad helper: it holds the consent information. */
public class AdsHelper {
    public static AdsHelper instance;
    public final ConsentInformation consentInformation;

    public AdsHelper(Context context) {
        consentInformation = new V_2();
    }
}
