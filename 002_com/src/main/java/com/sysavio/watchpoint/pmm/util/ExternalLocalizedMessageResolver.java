/*
 * Resolves localized text for a key, choosing at construction between an external bundle file in a
 * given directory and the named resource group.
 */
package com.sysavio.watchpoint.pmm.util;

public class ExternalLocalizedMessageResolver {

    private LocalizedMessageUtil messageUtil;
    private final boolean isExternalResoruce;
    private final String externalBundleDir;
    private final String externalBundleFile;

    public ExternalLocalizedMessageResolver(String i18nResourceGroup, boolean isExternalResoruce, String externalBundleDir, String externalBundleFile){
        this.isExternalResoruce = isExternalResoruce;
        this.externalBundleDir = externalBundleDir;
        this.externalBundleFile = externalBundleFile;
        messageUtil = new LocalizedMessageUtil(i18nResourceGroup);
    }

    /**
     * The flag fixed in the constructor picks the source for every call, and the directory and
     * file are ignored when it is false.
     */
    public String getI18nString(String key){
        return isExternalResoruce ? messageUtil.getMessageValueFromExternalResource(externalBundleDir, externalBundleFile, key) :
                                    messageUtil.getMessageValue(key);
    }
}
