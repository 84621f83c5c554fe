/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.factory;

import com.google.api.ads.admanager.axis.v202305.CreativePage;
import com.google.api.ads.admanager.axis.v202305.CreativeServiceInterface;
import com.google.api.ads.admanager.lib.client.AdManagerSession;

public class AdManagerServices {
    /** The creative service of this stand-in finds no creatives. */
    public <T> T get(AdManagerSession session, Class<T> serviceClass) {
        if (serviceClass == CreativeServiceInterface.class) {
            CreativeServiceInterface service = statement -> new CreativePage();
            return serviceClass.cast(service);
        }
        throw new UnsupportedOperationException(serviceClass.getName());
    }
}
