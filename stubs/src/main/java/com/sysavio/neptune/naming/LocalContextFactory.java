/* Stand-in for the application server's JNDI naming service, which the platform's services and the
 * JTA transaction manager ("java:/TransactionManager") are bound in. One in-memory name space per
 * JVM: jndi.properties on the classpath makes it the initial context. Names are kept whole
 * ("PartnerServices/PartnerManager"; a leading "/" names the same binding); a subcontext is the set of
 * names under its prefix. */
package com.sysavio.neptune.naming;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class LocalContextFactory implements InitialContextFactory {

    private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<>();

    /** Marks a name that was created as a subcontext. */
    private static final Object SUBCONTEXT = new Object();

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return new LocalContext(environment);
    }

    static final class LocalContext implements Context {

        private final Hashtable<Object, Object> environment = new Hashtable<>();

        LocalContext(Hashtable<?, ?> environment) {
            if (environment != null) {
                this.environment.putAll(environment);
            }
        }

        @Override
        public Object lookup(String name) throws NamingException {
            Object value = BINDINGS.get(name.startsWith("/") ? name.substring(1) : name);
            if (value == null) {
                throw new NameNotFoundException(name);
            }
            // A name bound as a subcontext looks up to this same context, in which names stay
            // whole; a JNDI Context gives back a context that resolves names relative to that
            // subcontext.
            return value == SUBCONTEXT ? this : value;
        }

        @Override
        public void bind(String name, Object obj) throws NamingException {
            if (BINDINGS.putIfAbsent(name, obj) != null) {
                throw new NameAlreadyBoundException(name);
            }
        }

        @Override
        public void rebind(String name, Object obj) {
            BINDINGS.put(name, obj);
        }

        @Override
        public void unbind(String name) {
            BINDINGS.remove(name);
        }

        @Override
        public Context createSubcontext(String name) throws NamingException {
            bind(name, SUBCONTEXT);
            // This context is returned, not one for the new name, unlike a JNDI Context, whose
            // createSubcontext returns the context bound to that name.
            return this;
        }

        @Override
        public void destroySubcontext(String name) throws NamingException {
            if (!children(name).isEmpty()) {
                throw new javax.naming.ContextNotEmptyException(name);
            }
            BINDINGS.remove(name);
        }

        @Override
        public NamingEnumeration<Binding> listBindings(String name) {
            List<Binding> result = new ArrayList<>();
            // Every name under the prefix is listed, nested ones too (under a, the binding a/b/c
            // comes out as b/c), and a name with nothing under it gives an empty list; JNDI lists
            // only the names bound directly in the named context and answers a name that is not
            // bound with a NamingException.
            for (String child : children(name)) {
                Binding binding = new Binding(child.substring(name.length() + 1), BINDINGS.get(child));
                binding.setNameInNamespace(child);
                result.add(binding);
            }
            return new Enumeration<>(result);
        }

        @Override
        public NamingEnumeration<NameClassPair> list(String name) {
            List<NameClassPair> result = new ArrayList<>();
            for (String child : children(name)) {
                result.add(new NameClassPair(child.substring(name.length() + 1), BINDINGS.get(child).getClass().getName()));
            }
            return new Enumeration<>(result);
        }

        private static List<String> children(String name) {
            List<String> result = new ArrayList<>();
            for (String key : BINDINGS.keySet()) {
                if (key.startsWith(name + "/")) {
                    result.add(key);
                }
            }
            return result;
        }

        @Override
        public Object lookup(Name name) throws NamingException {
            return lookup(name.toString());
        }

        @Override
        public void bind(Name name, Object obj) throws NamingException {
            bind(name.toString(), obj);
        }

        @Override
        public void rebind(Name name, Object obj) {
            rebind(name.toString(), obj);
        }

        @Override
        public void unbind(Name name) {
            unbind(name.toString());
        }

        @Override
        public Context createSubcontext(Name name) throws NamingException {
            return createSubcontext(name.toString());
        }

        @Override
        public void destroySubcontext(Name name) throws NamingException {
            destroySubcontext(name.toString());
        }

        @Override
        public NamingEnumeration<Binding> listBindings(Name name) {
            return listBindings(name.toString());
        }

        @Override
        public NamingEnumeration<NameClassPair> list(Name name) {
            return list(name.toString());
        }

        @Override
        public void rename(String oldName, String newName) throws NamingException {
            bind(newName, lookup(oldName));
            unbind(oldName);
        }

        @Override
        public void rename(Name oldName, Name newName) throws NamingException {
            rename(oldName.toString(), newName.toString());
        }

        @Override
        public Object lookupLink(String name) throws NamingException {
            return lookup(name);
        }

        @Override
        public Object lookupLink(Name name) throws NamingException {
            return lookup(name);
        }

        @Override
        public NameParser getNameParser(String name) {
            return CompositeName::new;
        }

        @Override
        public NameParser getNameParser(Name name) {
            return CompositeName::new;
        }

        @Override
        public String composeName(String name, String prefix) {
            return prefix.isEmpty() ? name : prefix + "/" + name;
        }

        @Override
        public Name composeName(Name name, Name prefix) throws NamingException {
            return ((Name) prefix.clone()).addAll(name);
        }

        @Override
        public Object addToEnvironment(String propName, Object propVal) {
            return environment.put(propName, propVal);
        }

        @Override
        public Object removeFromEnvironment(String propName) {
            return environment.remove(propName);
        }

        @Override
        public Hashtable<?, ?> getEnvironment() {
            return (Hashtable<?, ?>) environment.clone();
        }

        @Override
        public void close() {
            // the name space lives as long as the JVM
        }

        @Override
        public String getNameInNamespace() throws NamingException {
            throw new OperationNotSupportedException("the name space has no name");
        }
    }

    private static final class Enumeration<T> implements NamingEnumeration<T> {

        private final java.util.Iterator<T> items;

        Enumeration(List<T> items) {
            this.items = items.iterator();
        }

        @Override
        public T next() {
            return items.next();
        }

        @Override
        public boolean hasMore() {
            return items.hasNext();
        }

        @Override
        public boolean hasMoreElements() {
            return items.hasNext();
        }

        @Override
        public T nextElement() {
            return items.next();
        }

        @Override
        public void close() {
            // nothing held
        }
    }
}
