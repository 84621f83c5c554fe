package com.sysavio.metadatamanager.factoryImpl;

import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;

/**
 * Holds the spec handler of every specification alias (Spring bean "specHandlerFactory"). The
 * bean hands in the application's own handlers; SpecificationBuilder then adds one handler per
 * plug-in specification.
 */
public class SpecHandlerFactory {

	private static final Map<String, ISpecHandler> handlers = new ConcurrentHashMap<String, ISpecHandler>();

	public static Map<String, ISpecHandler> getHandlers() {
		return handlers;
	}

	/**
	 * Adds the given handlers under their aliases; handlers already held stay.
	 */
	public void setHandlers(Map<String, ISpecHandler> specHandlers) {
		handlers.putAll(specHandlers);
	}

	/**
	 * The handler of the alias, or null when no specification has that alias.
	 */
	public static ISpecHandler getInstance(String alias) {
		return alias == null ? null : handlers.get(alias);
	}

	/**
	 * The handler whose specification the document's root element belongs to, or null when none
	 * claims it.
	 */
	public static ISpecHandler getInstance(Document doc) {
		for (ISpecHandler handler : handlers.values()) {
			if (handler.getSpecAlias(doc) != null) {
				return handler;
			}
		}
		return null;
	}
}
