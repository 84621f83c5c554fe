/* Stand-in registry of the platform services that the platform's JNDI would hand out (see
 * InjectionUtil): settings from files, a licence manager that always refuses, an authorization
 * service that lets the caller act, a rule manager without rules, a work-order scheduler without
 * jobs. */
package com.sysavio.neptune.util;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.IWOScheduler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.licensing.ILicenseChangeListener;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

final class PlatformServices {

    private static final Map<Class<?>, Supplier<?>> FACTORIES = new HashMap<>();
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    static {
        FACTORIES.put(IConfigurationService.class, FileSettings::new);
        FACTORIES.put(ISettingsService.class, FileSettings::new);
        FACTORIES.put(ILicenseManager.class, RefusingLicenseManager::new);
        FACTORIES.put(IAuthorizationService.class, CallerAuthorization::new);
        // the rules engine is not rebuilt: no rule set is configured, so no rule uses a field
        FACTORIES.put(IRuleManager.class, com.sysavio.cms.rules.service.category.NoRulesManager::new);
        FACTORIES.put(IScheduler.class, NoWorkOrderScheduler::new);
        FACTORIES.put(IWOScheduler.class, NoWorkOrderScheduler::new);
        FACTORIES.put(I18nResourceService.class, () -> (I18nResourceService) MessageBundle::new);
        FACTORIES.put(com.sysavio.neptune.usermgmt.service.IUserManager.class,
                com.sysavio.neptune.usermgmt.service.CredentialsUserManager::new);
    }

    private PlatformServices() {
    }

    static <T> T get(Class<T> type) {
        Supplier<?> factory = FACTORIES.get(type);
        if (factory == null) {
            return null;
        }
        return type.cast(INSTANCES.computeIfAbsent(type, t -> factory.get()));
    }

    /** Settings groups read from <settings dir>/<group>.properties; the settings dir is the system
     * property cms.settings.dir, else <product dir>/conf/settings. A group without a file is empty. */
    static final class FileSettings implements IConfigurationService, ISettingsService {

        @Override
        public Map<String, String> getProperties(String group) {
            String dir = System.getProperty("cms.settings.dir",
                    System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/conf/settings");
            File file = new File(dir, group + ".properties");
            Map<String, String> result = new HashMap<>();
            if (file.isFile()) {
                Properties props = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    props.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read settings " + file, e);
                }
                for (String key : props.stringPropertyNames()) {
                    result.put(key, props.getProperty(key));
                }
            }
            return result;
        }
    }

    /** The licence service is not available here: every licence question is refused. */
    static final class RefusingLicenseManager implements ILicenseManager {

        @Override
        public Properties getProperties() throws InvalidLicenseException {
            throw new InvalidLicenseException("no licence service");
        }

        @Override
        public String getProperty(String key) throws InvalidLicenseException {
            throw new InvalidLicenseException("no licence service");
        }

        @Override
        public boolean isCMSCompact() {
            return true;
        }

        @Override
        public void addLicenseChangeListener(ILicenseChangeListener listener) {
            // the licence never changes
        }
    }

    /** The work-order scheduler service (cms/WOScheduler/local) is not rebuilt: it holds no jobs, so no job is
     * associated with any entity. */
    static final class NoWorkOrderScheduler implements IScheduler, IWOScheduler {

        @Override
        public java.util.List<com.ericsson.cms.scheduler.entities.Job> getJobsByAssociatedEntityType(String entityType) {
            return new java.util.ArrayList<>();
        }

        @Override
        public java.util.List<com.ericsson.cms.scheduler.entities.Job> getJobsByAssociatedEntity(String entityType,
                Long entityId) {
            return new java.util.ArrayList<>();
        }

        @Override
        public java.util.List<com.ericsson.cms.scheduler.entities.WOJob> getSchedulesByAssociatedEntityType(String entityType) {
            return new java.util.ArrayList<>();
        }

        @Override
        public java.util.List<com.ericsson.cms.scheduler.entities.WOJob> getSchedulesByAssociatedEntity(String entityType,
                Long entityId) {
            return new java.util.ArrayList<>();
        }

        @Override
        public void dissociate(long jobId, Long entityId) {
            // no job is associated, so there is no association to end
        }
    }

    /** Sign-in is not rebuilt: the caller (see SecurityInfo) may do what it asks. */
    static final class CallerAuthorization implements IAuthorizationService {

        @Override
        public boolean isAuthorized(String permission) {
            return true;
        }

        @Override
        public String getUserName() {
            return SecurityInfo.getCallerPrincipal().getName();
        }
    }
}
