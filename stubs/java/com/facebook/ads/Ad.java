// Stand-in for the com.facebook.ads SDK (not available here): only the members this SDK calls.
package com.facebook.ads;

public interface Ad {
}
