/*
 * Builds custom field groups from two UI definition files and stores them through
 * UpgradeDBManager. It first reads resources/config.properties to find the definition path, the
 * series definition path and a properties file of translated names, then unmarshals both
 * definitions. In every title configuration, each metadata variable named CustomFields becomes one
 * CustomFieldGroup whose CustomFields come from its nested variables, and each group is saved as
 * soon as it is built. Display names and option names are replaced by their translations where the
 * properties file has a key for them. After both definitions are processed,
 * saveCustomFieldGroupsToCC runs once.
 */
package com.sysavio.cms.upgrade;

import com.sysavio.cms.entity.CustomField;
import com.sysavio.cms.entity.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.BooleanVariable;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.DateVariable;
import com.sysavio.watchpoint.pmm.title.conf.FloatVariable;
import com.sysavio.watchpoint.pmm.title.conf.IntegerVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationReader;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CustomFieldUpgradeManager
{
    private static Logger logger = Logger.getLogger(CustomFieldUpgradeManager.class);
    /**
     * Created at the start of each upgradeCustomFieldsSpecification run; saveCustomFields and
     * updateCCGroups need it set.
     */
    private UpgradeDBManager dbManager = null;
    /**
     * Translation table keyed by display name or option name, loaded from the file named by the
     * ecmf_properties key.
     */
    private Properties properties = null;
    private Properties seriesProperties = null;
    private Properties configProperties = null;
    /**
     * Path to the main definition, read from the config key definition.
     */
    private String defPath = null;
    /**
     * Path to the series definition, read from the config key series_definition.
     */
    private String seriesPath = null;
    private String ecmfPath = null;
    
    public CustomFieldUpgradeManager()
    {
        
    }
    
    public void upgradeCustomFieldsSpecification() throws Exception
    {
        SpecificationReader reader = new SpecificationReader();
        UISpecification definition = null;
        UISpecification seriesDef = null;
        dbManager = new UpgradeDBManager();
        
        // load properties
        configProperties = new Properties();
        properties = new Properties();
        seriesProperties = new Properties();
        // A missing or unreadable file is only logged, not rethrown; properties still holds an
        // empty, non-null object then, so the later null checks on it pass and names simply go
        // untranslated.
        try
        {
            FileInputStream configIn = new FileInputStream("resources/config.properties");
            try
            {
                configProperties.load(configIn);
            }
            finally
            {
                // Closing in finally releases the stream even when load throws.
                configIn.close();
            }
            System.out.println("read config properties");
            defPath = configProperties.getProperty("definition");
            seriesPath = configProperties.getProperty("series_definition");
            ecmfPath = configProperties.getProperty("ecmf_properties");
            FileInputStream ecmfIn = new FileInputStream(ecmfPath);
            try
            {
                properties.load(ecmfIn);
            }
            finally
            {
                ecmfIn.close();
            }
            
        }
        catch(FileNotFoundException fe){
            logger.error("Could not load properties: " + fe);
        }
        catch (IOException ie){
            logger.error("Could not load properties: " + ie);
        }
        
        try 
        {
            // A failure is only logged and leaves that definition null, which skips its processing
            // block; if the first unmarshal throws, the series definition is never read.
            definition = reader.unmarshal(defPath, getClass().getClassLoader(), null);
            seriesDef = reader.unmarshal(seriesPath, getClass().getClassLoader(), null);
            
        } catch (Exception e) {
            logger.error("Could not load definition or series_definition xml: " + e);
            
        }
        
        // properties is assigned a new object above and is never null here, so only a missing
        // definition skips this block.
        if (definition != null && properties != null)
        {
            System.out.println("Loaded definition.xml and ecmf.xml. Processing...");
            logger.info("Loaded definition.xml and ecmf.xml. Processing...");
            List<TitleConf> conf = definition.getAllTitleConf();
            List<CustomFieldGroup> customFieldGroups = new ArrayList<CustomFieldGroup>();
            if (conf != null)
            {
                for (TitleConf tc : conf)
                {
                    List<Variable> metadata = tc.getMetadata();
                    CustomFieldGroup fieldGroup = null;
                    if (metadata != null)
                    {
                        for (Variable md : metadata)
                        {
                            // The name test ignores case; each matching variable produces its own
                            // group, saved right away.
                            if (md.getName().equalsIgnoreCase("CustomFields"))
                            {
                               fieldGroup = new CustomFieldGroup();
                               convertCustomFields(md, tc, fieldGroup, properties);
                               customFieldGroups.add(fieldGroup);
                               saveCustomFields(fieldGroup);
                            }
                               
                        }
                    }
                }
            }
        }
        // The series definition goes through the same conversion with the same translation table.
        if (seriesDef != null && properties != null)
        {
            System.out.println("Loaded series_definition.xml and ecmf.properties. Processing...");
            logger.info("Loaded series_definition.xml and ecmf.properties. Processing...");
            List<TitleConf> conf = seriesDef.getAllTitleConf();
            List<CustomFieldGroup> customFieldGroups = new ArrayList<CustomFieldGroup>();
            if (conf != null)
            {
                for (TitleConf tc : conf)
                {
                    List<Variable> metadata = tc.getMetadata();
                    CustomFieldGroup fieldGroup = null;
                    if (metadata != null)
                    {
                        for (Variable md : metadata)
                        {
                            if (md.getName().equalsIgnoreCase("CustomFields"))
                            {
                               fieldGroup = new CustomFieldGroup();
                               convertCustomFields(md, tc, fieldGroup, properties);
                               customFieldGroups.add(fieldGroup);
                               saveCustomFields(fieldGroup);
                            }
                               
                        }
                    }
                }
            }
        }
        
        // update existing groups
        updateCCGroups();
    }

    
    private void updateCCGroups() throws Exception
    {
        // Runs only after every group from both definitions has been saved.
        dbManager.saveCustomFieldGroupsToCC();
    }
    
    /**
     * Only a ComplexVariable is converted; null returns early and any other variable type leaves
     * the group unchanged. The group takes the asset path from the title configuration and its
     * display name from the translation of the variable's display name, falling back to the
     * untranslated text when no key exists.
     */
    private void convertCustomFields(Variable md, TitleConf tc, CustomFieldGroup fieldGroup, Properties properties)
    {
         if (md == null)
         {
             return;
         }
         else if (md instanceof ComplexVariable)
         {  
             ComplexVariable cv = (ComplexVariable)md;   
             String compName = cv.getDisplayName();
             String compRealName = cv.getName();
             fieldGroup.setAssetPath(tc.getPath());
             fieldGroup.setName(compRealName);
             
             // get name from ecmf 
             String translatedName = properties.getProperty(compName);
             
             if (translatedName != null)
             {
                 fieldGroup.setDisplayName(translatedName);
             }
             else
             {
                 fieldGroup.setDisplayName(compName);
             }
             
             List<Variable> complexList = cv.getChildren();
             if (complexList != null)
             {
                 for (Variable arrayComp : complexList)
                 {
                     // Each complex child yields one field; children that are not complex are
                     // skipped.
                     if (arrayComp instanceof ComplexVariable)
                     {
                         // array: field
                         ComplexVariable arrayCV = (ComplexVariable)arrayComp;    
                         CustomField field = new CustomField();
                         // The field name is taken from the @name value embedded in the child's
                         // name.
                         String name = parseName(arrayCV.getName());
                         field.setName(name);
                         // Starting value only; it may be replaced below from a simple child when
                         // the array flag is false.
                         field.setMultiValue(convertBool(arrayCV.isMultiValue()));
                         
                         List<Variable> children = arrayCV.getChildren();
                         // Makes sure the field joins the group once, however many simple children
                         // it holds.
                         boolean fieldAdded = false;
                         if (children != null)
                         {
                             for (Variable child : children)
                             {
                                 if (child instanceof SimpleVariable)
                                 {
                                     SimpleVariable sv = (SimpleVariable)child;
                                     if (properties.getProperty(sv.getDisplayName()) != null)
                                     {
                                         // If one complex child holds several simple variables,
                                         // the last one sets the display name and type, and the
                                         // field is added to the group only once.
                                         field.setDisplayName(properties.getProperty(sv.getDisplayName())); 
                                     }
                                     else
                                     {
                                         field.setDisplayName(sv.getDisplayName());
                                     }
                                     String dataType = getDatatype(sv);
                                     field.setDataType(dataType);
                                     field.setJobParameter(convertBool(sv.isJobParameter()));
                                     // Only date variables set the job schedule parameter; for
                                     // other types it keeps whatever CustomField starts with.
                                     if (sv instanceof DateVariable)
                                     {
                                         boolean ruleParam = ((DateVariable)sv).isJobRuleParameter();
                                         field.setJobScheduleParameter(convertBool(ruleParam));
                                     }
                                     
                                     // if array is false single select
                                     // else single select or array based on array val
                                     if (arrayCV.isMultiValue() == false)
                                     {
                                         field.setMultiValue(convertBool(sv.isMultiValue())); 
                                     }
                                     
                                     List<VariableOption> options = sv.getOptions();  
                                     // Field type codes: options present gives 2, or 3 when any
                                     // value is allowed; no options gives 1, or 4 for a
                                     // long-format string.
                                     if (options != null && !options.isEmpty())
                                     {    
                                         // The options are renamed in place and the same list is
                                         // handed to the field, so the definition's option objects
                                         // carry the translated names.
                                         convertOptions(options, properties);
                                         field.setOptionList(options);
                                         if (sv.isAnyValueAllowed())
                                         {
                                             field.setFieldType(3);
                                         }
                                         else
                                         {
                                             field.setFieldType(2);
                                         }
                                     }
                                     else
                                     {
                                         field.setFieldType(1);
                                         if (sv instanceof StringVariable)
                                         {
                                             StringVariable aSV = (StringVariable)sv;
                                        
                                             if (aSV.isLongFormat())
                                             {
                                                 // Set type to String Long Format
                                                 field.setFieldType(4);
                                             }
                                         }
                                     }
                                     
                                     // A boolean variable ends as type 2 whether or not it had
                                     // options, overriding the value set above.
                                     if (sv instanceof BooleanVariable)
                                     {
                                         field.setFieldType(2);
                                     }
                                     if (!fieldAdded)
                                     {
                                         field.setGroup(fieldGroup);
                                         fieldGroup.addCustomField(field);
                                         fieldAdded = true;
                                     }
                                 }        
                             }         
                         }
                     }                
                 }
             }  
         }
     }
    
    
    /**
     * Replaces each option name that has a key in props with its translation; names without a key
     * are kept.
     */
    private void convertOptions(List<VariableOption> options, Properties props)
    {
        for (VariableOption option : options)
        {
            String name = option.getName();
            String newName = props.getProperty(name);
            if (newName != null)
            {
                option.setName(newName);
            }
        }
    }
    
    
    private String parseName(String name)
    {
        String result = null;
        if (name != null)
        {
            name.trim();
            // Expects the name to contain @name= followed by a value closed by a bracket: for
            // x[@name=Genre], splitting on @name= gives x[ and Genre], and splitting the second
            // part on ] gives Genre.
            String[] split = name.split("@name=");
            result = split[1].split("]")[0];
        }
        return result;
    }
    
    
    private void saveCustomFields(CustomFieldGroup fieldGroup) throws Exception
    {
        dbManager.saveCustomFieldGroups(fieldGroup);    
    }
    
    
    /**
     * Maps the variable's class to a type name; a SimpleVariable of any other class gives null.
     */
    private String getDatatype(SimpleVariable variable)
    {
        if (variable instanceof BooleanVariable)
        {
            return "Boolean";
        }
        else if (variable instanceof DateVariable)
        {
            return "Date";
        }
        else if (variable instanceof FloatVariable)
        {
            return "Float";
        }
        else if (variable instanceof IntegerVariable)
        {
            return "Integer";
        }
        else if (variable instanceof StringVariable)
        {
            return "String";
        }
        else if (variable instanceof TimeVariable)
        {
            return "Time";
        }
        return null;
    }

    
    /**
     * Flags are stored as "Y" for true and "N" for false.
     */
    private String convertBool(boolean aBool)
    {
        if (aBool)
        {
            return "Y";
        }
        return "N";
    }
    
    

    /**
     * Runs one full upgrade; any exception escapes main.
     */
    public static void main(String[] args) throws Exception
    {
        CustomFieldUpgradeManager m = new CustomFieldUpgradeManager();
        m.upgradeCustomFieldsSpecification();
    }
}
