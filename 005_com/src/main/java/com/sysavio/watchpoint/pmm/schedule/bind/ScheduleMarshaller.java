/*
 * Turns a Schedule into an XML DOM node with Castor. Each call loads the mapping file from the
 * classpath, then hands the schedule and the mapping to EntityMarshaller.
 */
package com.sysavio.watchpoint.pmm.schedule.bind;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.bind.EntityMarshaller;

import java.io.IOException;
import java.io.InputStream;

import org.exolab.castor.mapping.Mapping;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A marshaller class to convert a Schedule to XML format.
 */
public class ScheduleMarshaller {
    
    private static final String MAPPING = "com/sysavio/watchpoint/pmm/entities/bind/mapping.xml";
    
    /**
     * Protected, so callers obtain instances through newInstance.
     */
    protected ScheduleMarshaller() {}
    
    public static ScheduleMarshaller newInstance() {
        return new ScheduleMarshaller();
    }
    
    public Node marshal(Schedule schedule) {
        // The mapping is read afresh on each call. If the resource is missing, a
        // NullPointerException is thrown before any marshalling starts.
        InputStream stream = getClass().getClassLoader().getResourceAsStream(MAPPING);
        if ( stream == null ) { 
            throw new NullPointerException();
        }
        try {
            Mapping mapping = new Mapping();
            mapping.loadMapping(new InputSource(stream));
            EntityMarshaller<Schedule> marshaller = EntityMarshaller.newInstance();
            return marshaller.marshal(schedule, mapping);
        } finally {
            // The stream is closed whether marshalling succeeds or throws. A failure to close is
            // swallowed, so it cannot replace the returned node or an exception already in flight.
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more can be done if closing fails
            }
        }
    }
    
}
