package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;

/**
 * Reads a title from a metadata file of a specification's format, and writes one to it.
 */
public interface IMetadataConverter {

    void marshal(Title title, File metadataFile) throws Exception;

    Title unmarshal(File metadataFile) throws Exception;
}
