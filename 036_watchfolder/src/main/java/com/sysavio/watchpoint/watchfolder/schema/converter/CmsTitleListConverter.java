package com.sysavio.watchpoint.watchfolder.schema.converter;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.watchfolder.schema.ttv.CmsTitleList;

import org.apache.log4j.Logger;

/**
 * Parses CMS title list XML with the same mapper setup that CmsTitleConverter uses for reading a
 * single title.
 */
public class CmsTitleListConverter {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CmsTitleListConverter.class));

    /**
     * Translate TTV CMS Title XML string to CmsTitleList Object.
     * @param s String
     * @return
     * @throws JsonProcessingException
     */
    public static CmsTitleList fromXmlString(String s) throws JsonProcessingException {
        try {
            JacksonXmlModule module = new JacksonXmlModule();
            // set default to 'false' in order to not wrap lists in an extra element
            module.setDefaultUseWrapper(false);

            // A new mapper is built on every call, so no configuration is shared between calls.
            XmlMapper mapper = new XmlMapper(module);

            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

            // ignore fail on unknown
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // set annotations to be JAXB compatible
            mapper.setAnnotationIntrospector(new JaxbAnnotationIntrospector(mapper.getTypeFactory()));

            // Extra elements are skipped, and missing ones leave the matching fields at their
            // default values.
            return mapper.readValue(s, CmsTitleList.class);
        } catch (JsonProcessingException e) {
            logger.error("Unable to convert string to CmsTitleList object.", e);
            // After logging, the original exception is rethrown so the caller still sees the
            // failure.
            throw (e);
        }
    }
}
