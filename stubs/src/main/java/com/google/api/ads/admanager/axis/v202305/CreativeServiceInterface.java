/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.v202305;

import java.rmi.RemoteException;

public interface CreativeServiceInterface {
    CreativePage getCreativesByStatement(Statement statement) throws RemoteException;
}
