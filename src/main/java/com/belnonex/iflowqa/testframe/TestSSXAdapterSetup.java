/*
 * Checks the directory-service setup named by the InitFile property. It loads a SystemEnvironment
 * from that file, and only when the directory service value is 4 does it validate the URM
 * configuration file. It then authenticates as the configured access user with the URMAdmin role.
 * The authentication step runs only if validation produced an authenticator. Failures in these two
 * steps are marked failed but not thrown, while any other exception is wrapped and rethrown.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.SystemEnvironment;

import java.util.Properties;

import org.apache.slide.urm.authenticator.URMAdministrator;
import org.apache.slide.urm.authenticator.URMAuthenticator;
import org.apache.slide.urm.common.URMConfigurator;
import org.apache.slide.urm.common.URMPrincipal;
import org.apache.slide.urm.common.impl.URMConfiguratorXML;

public class TestSSXAdapterSetup extends BPMTestBase
{
    Properties ibpmProp = null;
    SystemEnvironment sysEnv = null;

    public void runTests(TestRecorder recorder) throws Exception
    {
        init(recorder);

        String URM_CONFIG_FILE = null;
        long piId = -1;

        try
        {
            URM_CONFIG_FILE = tr.getRequiredProperty("InitFile");
            sysEnv = new SystemEnvironment(URM_CONFIG_FILE);

            // directory service 4: IMR/SSX
            if (sysEnv.vTWFDirectoryService == 4)
            {
                URMAuthenticator authenticator = null;
                URMAdministrator urmadmin = null;

                String urmFile = sysEnv.vURMConfigFilePath;

                try
                {
                    // When validation throws, the authenticator stays null, so the admin login
                    // below is skipped.
                    authenticator = validateUrmFile(urmFile);
                    tr.markPassed("Successfully validated URM Configuration File");
                }
                catch (Exception ex)
                {
                    tr.markFailed("Validating URM Config File test case failed",ex.getMessage());
                }

                if (authenticator != null)
                {
                    try
                    {
                        urmadmin = authenticateSSXAdmin(authenticator);
                        tr.markPassed("Successfully communicated with SSX by using 'LDAPAccessUserID'");
                    }
                    catch(Exception ex)
                    {
                        tr.markFailed("Failed to communicate with SSX by using 'LDAPAccessUserID'",ex.getMessage());
                    }
                }
            }
            else
                tr.markPassed("Directory Adapter is NOT using the IMR/SSX Directory server.");
        }
        catch (Exception e)
        {
            throw new ExceptionWrapper("Exception caught in main test level", e);
        }
    }

    private URMAuthenticator validateUrmFile(String urmFile) throws Exception
    {
        // The JVM-wide property is set before the configurator is created and stays set after this
        // method returns.
        System.setProperty("URM_CONFIGFILE_PATH", urmFile);

        URMConfigurator conf = URMConfiguratorXML.newConfigfileConfigurator();
        // Only the "Authenticator" sub-configurator is passed on to build the authenticator.
        conf = (URMConfigurator) (conf.getSubConfigurators().get("Authenticator"));

        return URMAuthenticator.newInstance(conf);
    }

    /**
     * Splits a domain-qualified user at the first backslash. For example, "DOM\admin" becomes
     * domain "DOM" and user "admin"; otherwise the configured URM domain is used. A blank domain
     * is turned into null before authenticating.
     */
    private URMAdministrator authenticateSSXAdmin(URMAuthenticator urmAuthenticator) throws Exception
    {
        String adminUserDomain = sysEnv.vURMDomain;
        String adminUser = sysEnv.vLDAPAccessUserID;
        int dIndex = -1;

        // Parse the adminUser to retrieve the domain and user name from it.
        if ((dIndex = adminUser.indexOf("\\")) != -1)
        {
            adminUserDomain = adminUser.substring(0, dIndex);
            adminUser = adminUser.substring(dIndex + 1);
        }

        if (adminUserDomain != null && adminUserDomain.trim().length() == 0)
        {
            adminUserDomain = null;
        }

        String userPass = sysEnv.vLDAPAccessUserPassword;

        URMPrincipal principal = urmAuthenticator.authenticateUser(adminUser, userPass.toCharArray(), //password as char[]
        adminUserDomain); //URM autnentication domain

        // Need to call 'setActiveRole' method before 'getUrmAdministrator' method.
        principal.setActiveRole("URMAdmin");

        // Log on URMAdministrator
        return principal.getURMAdministrator();
    }
}
