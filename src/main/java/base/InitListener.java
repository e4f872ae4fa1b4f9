package base;

import com.google.android.gms.ads.InitCompleteListener;

/** Told that the ad start-up has completed; nothing waits on it. */
public class InitListener implements InitCompleteListener {
    @Override
    public void a() {
    }
}
