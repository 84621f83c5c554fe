/*
 * Rebuilds a Schedule from an XML DOM node with Castor. Each call loads the mapping file from the
 * classpath, then passes the node and the mapping to EntityUnmarshaller.
 */
package com.sysavio.watchpoint.pmm.schedule.bind;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.bind.EntityUnmarshaller;

import java.io.IOException;
import java.io.InputStream;

import org.exolab.castor.mapping.Mapping;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An unmarshaller class to convert an entity from XML to Java object.
 */
public class ScheduleUnmarshaller {
    
    private static final String MAPPING = "com/sysavio/watchpoint/pmm/entities/bind/mapping.xml";
    
    /**
     * Protected, so callers use newInstance.
     */
    protected ScheduleUnmarshaller() {}
    
    public static ScheduleUnmarshaller newInstance() {
        return new ScheduleUnmarshaller();
    }
    
    public Schedule unmarshal(Node node /* xml */)  {
        Schedule schedule = null;
        // A missing mapping resource gives a NullPointerException before the node is read.
        InputStream stream = getClass().getClassLoader().getResourceAsStream(MAPPING);
        
        if ( stream == null ) {
            throw new NullPointerException();
        }
        try {
            Mapping mapping = new Mapping();
            mapping.loadMapping(new InputSource(stream));
            EntityUnmarshaller<Schedule> unmarshaller = EntityUnmarshaller.newInstance();
            schedule = unmarshaller.unmarshal(node, mapping);
        } finally {
            // Closing runs after success or failure. An IOException on close is dropped, so the
            // schedule or the unmarshalling exception still propagates.
            try {
                stream.close();
            } catch (IOException e) {
                // ignore failure to close the mapping resource
            }
        }
        // Returns whatever EntityUnmarshaller produced for the node.
        return schedule;
    }
    
}
