/*
 * Writes each node definition's XML and GPD text into the node folder under the export folder's
 * resources folder. The folder is emptied first so files from an earlier export do not survive.
 * Any write failure stops the export as an ExportFailureException naming the node's resource type.
 */
package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.xml.transform.TransformerException;

public class NodeDefinitionWriter {
  
  
  public void writeNodeDefinitions(Collection<NodeDefinitionDTO> nodeDefinitions, Map<String, Object> exportInputs) throws ExportFailureException {
    
    // For an export folder "out" this gives "out/resources/node", using the platform separator.
    String exportFolder = (String) exportInputs.get(ExporterInputAttributes.EXPORT_FOLDER_PATH) + File.separator + WatchPointPluginConstants.PLUGIN_RESOURCE_FOLDER_NAME + File.separator + WatchPointPluginConstants.PLUGIN_NODE_FOLDER;
    
    File nodeFolder = new File(exportFolder);
    if (nodeFolder.exists()) {
      // Clears what a previous export left before anything new is written.
      FileUtil.deleteFolderContents(nodeFolder, true);
    }
    
    if (!nodeFolder.exists()) {
      nodeFolder.mkdir();
    }
    
    // Nodes are written in collection order, and the first failure aborts the rest.
    for (NodeDefinitionDTO nodeDefinition : nodeDefinitions) {
      writeNodeDefinition(nodeDefinition, exportFolder);
    }
  }
  
  private void writeNodeDefinition(NodeDefinitionDTO nodeDefinition, String baseFolderPath) throws ExportFailureException {
    String xml = nodeDefinition.getXml();
    String gpd = nodeDefinition.getGpd();
    
    try {
      // A node named "Start" yields "Start.xml" and "Start.gpd"; two nodes with the same name
      // overwrite each other's files.
      writeXml(xml, baseFolderPath + File.separator + nodeDefinition.getName() + WatchPointPluginConstants.XML_EXTENSION);
      writeXml(gpd, baseFolderPath + File.separator +  nodeDefinition.getName() + WatchPointPluginConstants.GPD_EXTENSION);
    } catch (Exception e){
      throw new ExportFailureException("Could not write node definitions for " + nodeDefinition.getResourceType().getName(), e);
    }
  }
  
  private void writeXml(String xml, String fileName) throws TransformerException, IOException {
    FileUtil.writeXml(xml, fileName);
  }
}
