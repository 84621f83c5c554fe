/* Stand-in for the platform's i18n resource service (reached by JNDI through InjectionUtil), which
 * hands out the shared message bundle that holds the operator's customised texts. */
package com.sysavio.neptune.i18n.service;

import com.sysavio.neptune.i18n.common.MessageBundle;

public interface I18nResourceService {

    MessageBundle getMessageBundleInstance();
}
