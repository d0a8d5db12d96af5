package com.welmevan.halloween.collections.ads;

import c.d.c.S;
import c.d.c.f.o;

/** InterAdCallback.java — callback that proceeds on ad failure */
class InterAdCallback implements o {
    final InterstitialManager manager;

    InterAdCallback(InterstitialManager mgr) { this.manager = mgr; }

    @Override public void a() {}
    @Override public void a(c.d.c.d.b_2 adError) {}
    @Override public void b() { S.b(); }
    /**
     * Both b(adError) and d() continue the flow instead of leaving the screen waiting.
     */
    @Override public void b(c.d.c.d.b_2 adError) { manager.proceedToNext(); }

    /**
     * Marks an ad as shown, so a running ReshowTimer cancels on its next tick, then starts the
     * cooldown.
     */
    @Override
    public void c() {
        manager.adShown = true;
        manager.startCooldown();
    }

    @Override public void d() { manager.proceedToNext(); }
    @Override public void onInterstitialAdClicked() {}
}
