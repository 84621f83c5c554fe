package com.sysavio.watchpoint.pmm.util;

/**
 * Resolve localized message value which resource bundle is stored in external folder
 */
public class ExternalLocalizedMessageResolver {
    private final boolean isExternalResoruce; //boolean indicate whether it is external resource
    private final String externalBundleDir;   //external resource bundle file DIR
    private final String externalBundleFile;  // external resource bundle file name
    private LocalizedMessageUtil messageUtil; //message util to look up builtin resource bundle

    /**
     * Flags and paths are fixed at construction; the group is used by both the external and the
     * built-in lookups.
     */
    public ExternalLocalizedMessageResolver(String i18nResourceGroup, boolean isExternalResoruce, String externalBundleDir, String externalBundleFile) {
        this.isExternalResoruce = isExternalResoruce;
        this.externalBundleDir = externalBundleDir;
        this.externalBundleFile = externalBundleFile;
        messageUtil = new LocalizedMessageUtil(i18nResourceGroup);
    }

    public String getI18nString(String key) {
        // On failure the external path returns the key wrapped in '!' ("!key!"), while the
        // built-in path falls back to the plain key text.
        return isExternalResoruce ? messageUtil.getMessageValueFromExternalResource(externalBundleDir, externalBundleFile, key) : messageUtil.getMessageValue(key);
    }
}
