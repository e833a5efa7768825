/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a plain replacement so the library runs without the real SDK. */
package com.facebook.ads;

/**
 * An ad that SDK callbacks report on.
 */
public interface Ad {
}
