package com.sysavio.metadatamanager.util;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * SOAP connection over HTTP(S): posts a SOAP message to an endpoint URL and returns the reply,
 * through the SAAJ implementation's connection.
 */
public class HttpSOAPConnection extends SOAPConnection {

	private final SOAPConnection connection;

	public HttpSOAPConnection() throws SOAPException {
		connection = SOAPConnectionFactory.newInstance().createConnection();
	}

	@Override
	public SOAPMessage call(SOAPMessage request, Object endpoint) throws SOAPException {
		return connection.call(request, endpoint);
	}

	@Override
	public void close() throws SOAPException {
		connection.close();
	}
}
