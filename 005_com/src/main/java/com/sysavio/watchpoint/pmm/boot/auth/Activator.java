/*
 * Registers and starts the PMM credentials manager, and later stops it. start puts the single auth
 * config file from AuthConfigHelper into a list and builds a CredentialsManager over that list. It
 * registers the manager in the default ServiceRegistry and only then starts it. stop finds the
 * manager through the name constant that start gave to the constructor.
 */
package com.sysavio.watchpoint.pmm.boot.auth;

import com.sysavio.watchpoint.pmm.util.AuthConfigHelper;
import com.sysavio.workflow.auth.CredentialsManager;
import com.sysavio.workflow.auth.ICredentialsManager;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Start and stop PMM Authentication Services
 *
 */
public class Activator {

    /**
     * Name given to the CredentialsManager constructor; stop uses it to look the manager up in the
     * registry.
     */
    public static final String CREDENTIALS_MANAGER_NAME = "PMM_CREDENTIALS_MANAGER";

    public void start() {
        List<File> authFiles = new ArrayList<File>();

        File authFile = AuthConfigHelper.getAuthConfigFile();
        authFiles.add(authFile);

        ICredentialsManager credentialsManager = new CredentialsManager(authFiles, CREDENTIALS_MANAGER_NAME );
        ServiceRegistry.getDefault().register(credentialsManager.getServiceName(), (Service) credentialsManager );
        credentialsManager.start();
    }

    public void stop() {
        ICredentialsManager credentialsManager = (ICredentialsManager) ServiceRegistry.getDefault().lookup(CREDENTIALS_MANAGER_NAME);
        // If nothing is registered under this name, for example because start never ran, stop does
        // nothing.
        if ( credentialsManager != null ) {
            credentialsManager.stop() ;
        }
    }


}
