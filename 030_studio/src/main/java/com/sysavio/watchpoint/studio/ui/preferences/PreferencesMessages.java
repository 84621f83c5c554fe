/*
 * Holds the externalized texts for validation-level preferences as public static String fields,
 * which the Eclipse NLS class fills from a properties bundle when the class is initialized. The
 * static block at the end calls NLS.initializeMessages, which reads the bundle named by
 * BUNDLE_NAME and gives each field the value whose key equals the field's exact name. The two
 * string constants let the name of any description field be rebuilt as prefix, code, suffix, so
 * field names, bundle keys and those constants have to change together.
 */
package com.sysavio.watchpoint.studio.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class PreferencesMessages extends NLS
{
  /**
   * NLS turns this dotted name into PreferencesMessages.properties in this package, together with
   * locale variants such as PreferencesMessages_de.properties for the default locale; if the class
   * or the file is moved without updating this string, no field gets a value from the bundle.
   */
  private static final String   BUNDLE_NAME  = "com.sysavio.watchpoint.studio.ui.preferences.PreferencesMessages"; //$NON-NLS-1$
  /**
   * Prefix and suffix wrap a validation code to rebuild a description field's name: for the code
   * VMC_DE_001, "ValidationLevelConfigurationBlock_" + "VMC_DE_001" + "_description" gives
   * ValidationLevelConfigurationBlock_VMC_DE_001_description, which is declared below. Both are
   * compile-time constants and are inlined where they are used, so reading them alone neither runs
   * the static initializer nor loads the bundle.
   */
  public static final String    PREFERENCE_PREFIX         = "ValidationLevelConfigurationBlock_";
  public static final String    PREFERENCE_SUFFIX         = "_description";

  /**
   * Private because every member is static and the loaded values live on the class itself.
   */
  private PreferencesMessages()
  {
    // Do not instantiate
  }

  // Main configuration Strings
  public static String ValidationLevelConfigurationBlock_common_description;
  /**
   * Keys in the bundle are matched against these names exactly, case included, so renaming a field
   * without renaming its key leaves the field holding the NLS placeholder text "NLS missing
   * message" together with the field and bundle names, instead of real text.
   */
  public static String ValidationLevelConfigurationBlock_section_1;
  public static String ValidationLevelConfigurationBlock_section_2;
  public static String ValidationLevelConfigurationBlock_section_3;
  /**
   * Every field must stay public, static and non-final, because initializeMessages skips final
   * fields and never writes a value into them.
   */
  public static String ValidationLevelPreferencePage_title;
  // Validation Message descriptions
  public static String ValidationLevelConfigurationBlock_VMC_DE_001_description;
  /**
   * Each description field follows the pattern prefix, code, suffix; DE runs through fourteen
   * codes from VMC_DE_001 to VMC_DE_014, and each one needs a key with the same spelling in the
   * bundle before its text can load.
   */
  public static String ValidationLevelConfigurationBlock_VMC_DE_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_009_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_010_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_011_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_012_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_013_description;
  public static String ValidationLevelConfigurationBlock_VMC_DE_014_description;

  /**
   * GEN has just the one code VMC_GEN_001, so a name built from any other GEN number matches no
   * field of this class.
   */
  public static String ValidationLevelConfigurationBlock_VMC_GEN_001_description;

  /**
   * GFJ holds twelve codes in a row, VMC_GFJ_001 to VMC_GFJ_012.
   */
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_009_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_010_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_011_description;
  public static String ValidationLevelConfigurationBlock_VMC_GFJ_012_description;

  /**
   * A key in the properties file that matches none of these names is not assigned to anything, so
   * a typo on either side shows up here as a placeholder value rather than an error.
   */
  public static String ValidationLevelConfigurationBlock_VMC_GN_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_GN_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_GN_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_GN_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_GN_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_GN_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_GN_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_GN_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_GN_009_description;
  public static String ValidationLevelConfigurationBlock_VMC_GN_010_description;

  /**
   * Adding a code means declaring a field here and adding its key to the base properties file; a
   * locale file may leave the key out, because NLS reads the most specific variant first and fills
   * any fields still unset from the base file.
   */
  public static String ValidationLevelConfigurationBlock_VMC_LN_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_LN_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_LN_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_LN_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_LN_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_LN_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_LN_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_LN_008_description;

  public static String ValidationLevelConfigurationBlock_VMC_MN_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_MN_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_MN_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_MN_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_MN_005_description;

  /**
   * The class assigns these values only once, in the static block; after that a field keeps its
   * text for as long as the class stays loaded.
   */
  public static String ValidationLevelConfigurationBlock_VMC_NDG_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDG_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDG_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDG_004_description;

  /**
   * NDP has twelve codes in a row, 001 to 012; a key that is present but empty gives its field an
   * empty string, and only a key that is absent gives the placeholder.
   */
  public static String ValidationLevelConfigurationBlock_VMC_NDP_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_009_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_010_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_011_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDP_012_description;

  /**
   * NDS runs 001 to 003 and then 005 to 007, so no field exists for VMC_NDS_004, and a name built
   * from that code matches nothing here.
   */
  public static String ValidationLevelConfigurationBlock_VMC_NDS_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDS_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDS_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDS_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDS_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_NDS_007_description;

  /**
   * NP starts with 001 and 002 and then goes from 005 to 010; 003 and 004 have no fields.
   */
  public static String ValidationLevelConfigurationBlock_VMC_NP_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_009_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_010_description;

  /**
   * NP continues from 011 to 026 and then from 029 to 041, skipping 027 and 028, which makes
   * thirty-seven NP fields when counted with the block above.
   */
  public static String ValidationLevelConfigurationBlock_VMC_NP_011_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_012_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_013_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_014_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_015_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_016_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_017_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_018_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_019_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_020_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_021_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_022_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_023_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_024_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_025_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_026_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_029_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_030_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_031_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_032_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_033_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_034_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_035_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_036_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_037_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_038_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_039_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_040_description;
  public static String ValidationLevelConfigurationBlock_VMC_NP_041_description;

  /**
   * NV has sixteen codes in a row, 001 to 016; because values are looked up by field name,
   * reordering or regrouping these declarations does not change which text each one receives.
   */
  public static String ValidationLevelConfigurationBlock_VMC_NV_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_009_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_010_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_011_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_012_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_013_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_014_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_015_description;
  public static String ValidationLevelConfigurationBlock_VMC_NV_016_description;

  /**
   * PP has the single code VMC_PP_001.
   */
  public static String ValidationLevelConfigurationBlock_VMC_PP_001_description;

  /**
   * RG has sixteen codes in a row, 001 to 016; initializeMessages stores each value exactly as
   * written, so any {0}-style arguments stay in the text until the code that reads the field
   * formats them.
   */
  public static String ValidationLevelConfigurationBlock_VMC_RG_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_009_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_010_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_011_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_012_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_013_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_014_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_015_description;
  public static String ValidationLevelConfigurationBlock_VMC_RG_016_description;

  /**
   * RTS covers 001 to 008, 010 to 020 and 022 to 042, which is forty fields, and codes 009 and 021
   * have no field.
   */
  public static String ValidationLevelConfigurationBlock_VMC_RTS_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_010_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_011_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_012_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_013_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_014_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_015_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_016_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_017_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_018_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_019_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_020_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_022_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_023_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_024_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_025_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_026_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_027_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_028_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_029_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_030_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_031_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_032_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_033_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_034_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_035_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_036_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_037_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_038_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_039_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_040_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_041_description;
  public static String ValidationLevelConfigurationBlock_VMC_RTS_042_description;

  /**
   * TE has 001 and then 003 to 009, eight fields in all, with no field for 002.
   */
  public static String ValidationLevelConfigurationBlock_VMC_TE_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_TE_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_TE_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_TE_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_TE_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_TE_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_TE_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_TE_009_description;

  /**
   * TG has six codes in a row, 001 to 006.
   */
  public static String ValidationLevelConfigurationBlock_VMC_TG_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_TG_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_TG_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_TG_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_TG_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_TG_006_description;

  /**
   * TP has six codes, 001 to 006, and it is followed in the same block by TRN, whose only code is
   * VMC_TRN_001.
   */
  public static String ValidationLevelConfigurationBlock_VMC_TP_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_TP_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_TP_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_TP_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_TP_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_TP_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_TRN_001_description;

  /**
   * WTS has thirteen codes in a row, 001 to 013.
   */
  public static String ValidationLevelConfigurationBlock_VMC_WTS_001_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_002_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_003_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_004_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_005_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_006_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_007_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_008_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_009_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_010_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_011_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_012_description;
  public static String ValidationLevelConfigurationBlock_VMC_WTS_013_description;

  /**
   * The block comes after every field declaration, so it runs after any field initializers; a
   * field given an initializer below this block would have its loaded value overwritten once the
   * load finishes.
   */
  static
  {
    // Runs on the first read of any non-constant field: it reads the bundle and its locale
    // variants, writes each value into the field with the same name, and then gives every field
    // still unset the missing-message placeholder.
    NLS.initializeMessages(BUNDLE_NAME, PreferencesMessages.class);
  }
}
