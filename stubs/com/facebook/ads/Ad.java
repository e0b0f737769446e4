// Stand-in for the ad SDK (plain placeholder, no network): an ad the listener callbacks name.
package com.facebook.ads;

public interface Ad {
}
