/*
 * A metadata field addressed by a path and a list of per-step indices, holding its value either as
 * text or in one typed slot chosen by its data type. Setting the path looks the type up through
 * DataTypeMappingReader, defaulting to "string", and setValue then parses incoming text into the
 * matching slot; text that cannot be parsed is kept as is and the field is flagged unparsable.
 * getValue and getTypedValue read back whichever slot is active, falling back to the raw text for
 * unparsable input. The path must be set before the value, since parsing depends on the type the
 * path yields.
 */
package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.DateUtil;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.util.DateParser;

public abstract class FieldBase implements IField, Serializable {
	

	/**
	 * Path without indices, e.g. "/Fields/Content/MIMEType"; setting it also fixes dataType.
	 */
	protected String ttvXPath;

	/**
	 * Text slot of at most 2000 characters; set to null after a successful typed parse, so
	 * non-null means text-typed or unparsable input.
	 */
	private String value;
	/**
	 * Full text when it exceeds 2000 characters, otherwise the empty string set by setStringValue.
	 */
	private String largeValue;
	private Date dateValue;
	private Long intValue;
	private Float floatValue;
	private Boolean booleanValue;
	private Date timeValue;
	/**
	 * One index per non-attribute path step, in order; see buildTtvXPathWithIndices.
	 */
	protected List<Integer> indices;
	
	//Used for traversals.
	protected Asset root;
	protected long id;
	protected String dataType;
	protected Asset parentAsset;
	
	/**
	 * False after setValue failed to parse the text for the data type; the getters then return the
	 * raw text instead of a typed slot.
	 */
	protected Boolean parsable = true;

	private static final Logger logger = Logger.getLogger(Field.class);
	private static final String TIME_FORMAT = "HH:mm:ss";
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	
	public FieldBase()
	{
		this.indices = new ArrayList<>();
	}
	
	/**
	 * The path is set before the value so the value is parsed under the looked-up type. With a
	 * null or empty path no type is found, dataType stays null and setValue stores the text as
	 * unparsable.
	 */
	public FieldBase(String ttvXPath, String value)
	{
		this();
		setTtvXPath(ttvXPath);
		setValue(value);
	}
	
	/**
	 * Does not call this(), so indices comes only from the source. Setting the path gives a schema
	 * type or "string"; a non-null source type then replaces it before the value is parsed, e.g. a
	 * source typed "integer" holding "42" yields intValue 42.
	 */
	public FieldBase(IField copyFromField)
	{
		setTtvXPath(copyFromField.getTtvXPath());
		if (copyFromField.getDataType() != null){
			this.dataType = copyFromField.getDataType();
		}
		setValue(copyFromField.getValue());
		setIndices(copyFromField.getIndices());
		if (copyFromField.getRoot() != null){
			setRoot(copyFromField.getRoot());
		}
		if (copyFromField.getParentAsset() != null){
			setParentAsset(copyFromField.getParentAsset());
		}
	}
		
	@Override
	public String getTtvXPath() {
		return this.ttvXPath;
	}
	@Override
	public void setTtvXPath(String ttvXPath) {
		this.ttvXPath = ttvXPath;
		checkAndSetDataType();
		//Some data type conversion might need to happen here, so we use setValue(get.)
		// for performance reasons, don't do the set unless we have values.
		if (this.value != null) {
			// Runs only while the text slot is non-null; after a successful typed parse that slot
			// is null, so typed values are not re-parsed under the new type.
			setValue(getStringValue());
		}
	}
	@Override
	public String getValue() {		
		
		// Each typed branch returns its slot as text, the raw text when unparsable, or "" when
		// parsable but empty. Types not listed return the raw text, and a null dataType makes
		// equals throw into the catch, which does the same.
		try{
			if (this.dataType.equals("integer")){
				if(this.intValue != null)
					return String.valueOf(this.intValue);
				else if (!this.parsable){
					return getStringValue();
				} 
				else return "";
			}
			else if (this.dataType.equals("float")){
				if (this.floatValue != null)
					return String.valueOf(this.floatValue);
				else if (!this.parsable){
					return getStringValue();
				} 
				else return "";
			}
			else if (this.dataType.equals("date")){
				if (this.dateValue != null){
					// Seconds precision with a literal T between date and time; milliseconds are
					// dropped.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					return sdf.format(this.dateValue);
				}
				else if (!this.parsable){
					return getStringValue();
				} 
				else return "";
			}
			
			
			else if (this.dataType.equals("time")){
				if (this.timeValue != null){
					SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
					return sdf.format(this.timeValue);
				}
				else if (!this.parsable){
					return getStringValue();
				} 
				else return "";
			}
			
			else if (this.dataType.equals("boolean")){
				if (this.booleanValue != null)
				{
					return String.valueOf(this.booleanValue);
				}
				else if (!this.parsable){
					return getStringValue();
				} 
				else return "";
			}
			else {
				return getStringValue();
			}
		}
		catch (Exception e){
			return getStringValue();
		}
	}
	
	/**
	 * Returns the full text when largeValue is non-empty, otherwise the value slot.
	 */
	private String getStringValue()
	{
	
		//We should either have a value set in the value field OR
		// at the Large value field.
		if(this.largeValue == null || this.largeValue.isEmpty()){
			return this.value;
		}
		return this.largeValue;
	}
	
	@Override
	public Object getTypedValue()
	{
		try{
			
			// Checked first, so raw text is returned whatever the type. A known type returns its
			// slot, which may be null; an unknown type returns null, and a null dataType throws
			// into the catch, which also returns null.
			if (!this.parsable){
				logger.debug("For xpath: " + ttvXPath + ", dataType: " + dataType + ", value: " +  value + " returning unparseable value");
				return getStringValue();
			} else if (this.dataType.equals("string")){
				return  getStringValue();
			}
			else if (this.dataType.equals("integer")){
				return  this.intValue;
			}
			else if (this.dataType.equals("boolean")){
				return this.booleanValue;
			}
			else if (this.dataType.equals("float")){
				return this.floatValue;
			}
			else if (this.dataType.equals("time")){
				return this.timeValue;
			}
			else if (this.dataType.equals("date")){
				return this.dateValue;
			}
			return null;
		}
		catch (Exception e){
			logger.debug("For xpath: " + ttvXPath + ", dataType: " + dataType + ", value: " +  value + " returning null");
			return null;
		}
	}

	/** 
	 * Sets the value of the field by the specified object
	 * @param value
	 */
	@Override
	public void setTypedValue(Object value)
	{
		
		if (value instanceof String ){
			this.setValue((String)value);
		} else if (dataType != null) {

			// Known types take the object cast to the slot's class, e.g. a Long for "integer"; an
			// Integer fails the cast and is rethrown naming both types. A successful cast clears
			// the text slot and marks the field parsable.
			try{
				if (this.dataType.equals("integer")){
					this.intValue = (Long)value;
					this.value = null;
				}
				else if (this.dataType.equals("float")){
					this.floatValue = (Float)value;
					this.value = null;
				}
				else if(this.dataType.equals("date")){
					this.dateValue = (Date) value;
					this.value = null;
				}
				else if (this.dataType.equals("boolean")){
					// Boolean and time clear the string slot, like the other types.
					this.booleanValue = (Boolean)value;
					this.value = null;
				}
				else if (this.dataType.equals("time")){
					this.timeValue = (Date) value;
					this.value = null;
				}
				parsable = true;
			} catch (ClassCastException ex){
				throw new RuntimeException ("Data type of value doesn't match field data type. Expected data type: " + dataType + "Actual data type: " + value.getClass().getSimpleName()); 
			}
		}
		else {
			// There is currently no schema/path available to look up datatype, so we have to use a best guess based upon the class.
			if (value instanceof java.util.Date) {
				//yyyy-MM-ddTHH:mm:ss
				// note, we currently don't support millisec granularity.
				setStringValue(DateParser.getIsoDateNoMillis((java.util.Date)value));
				
			} else if ((value instanceof Boolean)
					|| (value instanceof Long) 
					|| (value instanceof Float)
					|| (value instanceof String)) {
				// With no data type the value is stored as its text, e.g. Long 5 becomes "5";
				// parsable is left unchanged.
				setStringValue (value.toString());
				
			} else {
				throw new RuntimeException ("Data type of value is of an unsupported type. Data type of value: " + value.getClass().getSimpleName());
			}
			
		}
	}
	
	/**
	 * Sets the String value of the field.
	 */
	@Override
	public void setValue(String value)
	{
		// Whitespace is trimmed before parsing, so " 7 " parses as 7 for "integer".
		if (value != null)
		{
			value = value.trim();
		}

		// Each branch parses into its slot and clears the text slot; any exception, including from
		// a null value or a null dataType, lands in the catch. "string" and unknown types keep the
		// text.
		try{
			if (this.dataType.equals("integer")){
				this.intValue = Long.parseLong(value);
				// For a non-negative path, "-5" parses first and is then rejected; the catch
				// clears intValue again and keeps "-5" as text.
				if (isNonNegative()){
					if (this.intValue < 0){
						throw new Exception("Invalid NonNegative");
					}
				}
				this.value = null;
			}
			else if (this.dataType.equals("float")){
				this.floatValue = Float.parseFloat(value);
				this.value = null;
			}
			else if (this.dataType.equals("date")){
				this.dateValue = DateUtil.convertDate(value);
				this.value = null;
			}
			else if (this.dataType.equals("boolean")){
			
				// Case-insensitive, so "TRUE" and "false" pass while "yes" or "1" leave the field
				// unparsable.
				if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("False")){
					throw new RuntimeException("A boolean value must be true or false");
				}
				this.booleanValue = Boolean.valueOf (value);
				this.value=null;
			}
			else if (this.dataType.equals("time")){
				// A value isTimeCodeValid accepts as HH:MM:SS:FF, e.g. "10:20:30:12", is rejected
				// here, so it is stored as unparsable text.
				if (isTimeCodeValid(value)){
					throw new Exception("Invalid time format with frames");
				}
				Format formatter = new SimpleDateFormat(TIME_FORMAT);
				// Parses HH:mm:ss such as "10:20:30"; only the time of day comes from the input.
				this.timeValue = (Date)formatter.parseObject(value);
				this.value = null;
			} else {
				setStringValue(value);
			}
			this.parsable = true;
		}
		catch (Exception e){

			// Every typed slot is reset, so a partly set slot such as a rejected negative intValue
			// does not remain.
			logger.debug("There was an error converting the value into the specified datatype. Defaulting to Error");
			setStringValue(value);
			this.intValue = null;
			this.floatValue = null;
			this.dateValue = null;
			this.booleanValue = null;
			this.timeValue = null;
			this.parsable = false;
		}

	}
	
	/**
	 * Accepts exactly 11 characters with colons at positions 2, 5 and 8 and numeric parts; hours
	 * above 23 or minutes or seconds above 60 return false, while the frame part only has to parse
	 * as a number.
	 */
	public boolean isTimeCodeValid(String value){
		//CHeck for XX:XX:XX:XX 
		//11 characters. [22:22:22:22]
		if (value.length() != 11){
			return false;
		}
		
		// ##:##:##:##
		if (value.charAt(2) != ':' ){
			return false;
		}
		
		if (value.charAt(5) != ':' ){
			return false;
		}
		
		if (value.charAt(8) != ':' ){
			return false;
		}
			
		try {
			int hh = Integer.parseInt(value.substring(0,2));
			int mm = Integer.parseInt(value.substring(3,5));
			int ss = Integer.parseInt(value.substring(6,8));
			int ff = Integer.parseInt(value.substring(9));
		
			if (hh > 23){
				return false;
			}
			
			if (mm > 60){
				return false;
			}
			
			if (ss > 60){
				return false;
			}
			
		} catch (Exception ex){
			return false;
		}
		//TODO add check for frames.
		
		return true;
	}
	
	/**
	 * A 2500-character string is kept whole in largeValue while value holds its first 2000
	 * characters; shorter or null text resets largeValue to "".
	 */
	private void setStringValue (String str){
		if ((str != null) && (str.length() > 2000)) {
			this.largeValue = str;
			this.value = str.substring(0,2000);
		} else {
			this.largeValue = "";
			this.value = str;
		}
	}
	
	@Override
	public List<Integer> getIndices() {
		return indices;
	}

	@Override
	public void setIndices(List<Integer> indices) {
		this.indices = indices;
	}

	@Override
	public Asset getRoot() {
		return root;
	}

	@Override
	public void setRoot(Asset root) {
		this.root = root;
	}
	
	@Override
	public String getStoredIndices(){
		// Writes each index behind a "#", e.g. [1, 2] gives "#1#2" and an empty list gives ""; a
		// null entry appends "null".
		StringBuilder sb = new StringBuilder();
		for(Integer index : indices)
		{
			sb.append("#");
			try{
				sb.append(index);
			}
			catch(Exception e)
			{
			}
		}
		return sb.toString();
	}
	
	
	@SuppressWarnings("unused")
	private void setStoredIndices(String indices) {
		// Inverse of getStoredIndices: "#1#2" splits into "", "1", "2", the leading empty part is
		// skipped, and non-integer parts such as "null" become null. Entries are appended to the
		// existing list.
		String[] split = indices.split("#");
		boolean first = true;
		for (String indice : split){
			if (first){
				first = false;
				continue;
			}
			try{
				this.indices.add (Integer.parseInt(indice));
			}catch (Exception e){
				this.indices.add(null);
			}
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getDataType() {
		return dataType;
	}
	
	@Deprecated
	public void setDataType(String dataType){
		this.dataType = dataType;
		checkAndSetDataType();
	}
	
	/**
	 * A non-empty schema type replaces the current dataType; otherwise an existing type is kept
	 * and a missing one becomes "string". With no path nothing changes.
	 */
	protected void checkAndSetDataType(){
		if (ttvXPath == null || ttvXPath.isEmpty() ){
			return;
		}
		// Override any existing values - if we actually have something defined for this in the schema.
		String type = DataTypeMappingReader.getInstance().determineDataType(ttvXPath);
		if (type != null && !type.isEmpty()){
			this.dataType = type;
		}
		// if dataType is not set in schema, certain values (such as those derived in code, not UI) won't have a data type assigned to them.  
		else if (this.dataType == null || this.dataType.isEmpty()){
			this.dataType = "string";
		}
	}
	
	protected boolean isNonNegative(){
		boolean isNonNegative = false;
		if (ttvXPath == null || ttvXPath.isEmpty() ){
			return isNonNegative;
		}
		isNonNegative = DataTypeMappingReader.getInstance().isNonNegative(ttvXPath);
		return isNonNegative;
	}

	public Asset getParentAsset() {
		return parentAsset;
	}

	public void setParentAsset(Asset parentAsset) {
		this.parentAsset = parentAsset;
	}

	@Override
	public String toString() {
		return "[" + id + "] " + getTtvXPath() + ", " + getValue() + " " + getStoredIndices();
	}

	private String getLargeValue() {
		return largeValue;
	}

	private void setLargeValue(String largeValue) {
		this.largeValue = largeValue;
	}

	@Override
	public Boolean getParsable() {
		return parsable;
	}

	public void setParsable(Boolean parsable) {
		this.parsable = parsable;
	}
	
	/**
	 * Gets the xpath with the indices in the path. (creates a string with all required indices to access the exact node).
	 * For example, assets[1]/asset[1]/location[2]
	 * @return the ttv xpath plus all of the index values.
	 */
	public String getTtvXPathWithIndices() {
		return buildTtvXPathWithIndices (this.ttvXPath, this.indices);
		
	}
	
	public static String buildTtvXPathWithIndices(String xpath,
			List<Integer> indices) {
		
		StringTokenizer strTok = new StringTokenizer(xpath, "/");
		String str = "";
		int i = 0;
		
		while (strTok.hasMoreTokens())
		{
			String token = strTok.nextToken();
			if (i > 0)
			{
				str += '/';
			}

			if (!token.startsWith("@")) {
				token += "[" + (indices.get(i)) + "]";
				i++;
			}
			str += token;			
		}
		
		return str;
	}
	
	/**
	 * Checks if the path, indices, and values match for the Field provided.
	 */
	@Override
	public boolean equals(Object obj) {
	
		// Only an object whose class directly extends FieldBase can be equal. When both ids are
		// positive the ids alone decide; otherwise type, path, value text and indices must all
		// match.
		if ((obj == null) || !obj.getClass().getSuperclass().equals(FieldBase.class))
		{
			return false;
		}
		FieldBase f = (FieldBase)obj;
		if (f.id > 0 && this.id > 0){
			return f.id == this.id;
		}
		return Objects.equals(f.dataType, this.dataType) &&
				Objects.equals(f.getTtvXPath(), this.getTtvXPath()) &&
				Objects.equals(f.getValue(), this.getValue()) &&
				indicesEqual(f.getIndices());

	}

	@Override
	public int hashCode() {
		// Equal fields may match by id alone or by content alone, so no single property can feed the hash.
		return 0;
	}
	
	private boolean indicesEqual (List<Integer> indicesToCompare)
	{
		if (indicesToCompare.size() != this.indices.size()){
			return false;
		}
		
		for (int i=0; i<this.indices.size(); i++){
			if(!indicesToCompare.get(i).equals(this.indices.get(i)))
				return false;
		}
		
		//If we get all the way through... we're equal!
		return true;
	}

}
