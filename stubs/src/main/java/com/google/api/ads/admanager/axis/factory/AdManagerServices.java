/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server,
   its creative service answers from the creatives kept in a local folder (LocalCreativeService). */
package com.google.api.ads.admanager.axis.factory;

import com.google.api.ads.admanager.axis.v202305.CreativeServiceInterface;
import com.google.api.ads.admanager.lib.client.AdManagerSession;

public class AdManagerServices {
    /** The creative service of this stand-in answers from the creatives of the session's network in a local folder. */
    public <T> T get(AdManagerSession session, Class<T> serviceClass) {
        if (serviceClass == CreativeServiceInterface.class) {
            return serviceClass.cast(new LocalCreativeService(session.getNetworkCode()));
        }
        throw new UnsupportedOperationException(serviceClass.getName());
    }
}
