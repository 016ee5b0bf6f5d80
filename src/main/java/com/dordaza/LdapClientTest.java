/*
 * Runs one lookup session against a directory server. It fills the property map with the keys
 * LdapClient reads, then builds the client, which connects at once. It fetches a user by account
 * name and then by staff id using the same search controls, prints the gender from the first
 * lookup, and closes the connection.
 */
package com.dordaza;

import com.dordaza.ldap.models.UserModel;
import com.dordaza.ldap.utils.LdapClient;

import java.util.Date;
import java.util.HashMap;

import javax.naming.directory.SearchControls;

public class LdapClientTest {
    
    static void xyz (){
    }
    
    public static void main(String[] args) {
                String userName = "jdoe1";
                String staffID = "1700";

        // Each key here must match a key that LdapClient reads; a missing connection key makes its
        // environment table reject the null value while the client is built.
        HashMap<String, String> ldapProperties = new HashMap<String, String>();

        ldapProperties.put("ldapSecurityPrincipal", "cn=Users");
        ldapProperties.put("ldapSecurityCredentials", "password-placeholder");
        ldapProperties.put("ldapInitialContextFactory", "com.sun.jndi.ldap.LdapCtxFactory");
        ldapProperties.put("ldapSecurityAuthentication", "Simple");
        ldapProperties.put("ldapProviderURL", "ldap://127.0.0.1:389");
        ldapProperties.put("ldapReferral", "follow");
        ldapProperties.put("baseDN", "OU=DPT,DC=CORP,DC=EXAMPLE");

        LdapClient ldap = new LdapClient(ldapProperties);

        SearchControls searchControls = ldap.getSearchControls();

        // Returns null when no entry matches or the connection failed, and then no gender is printed.
        UserModel um = ldap.getUserModelByNtaccount(userName, searchControls);
        ldap.getUserByStaffId(staffID, searchControls);
        if (um != null) {
            System.out.println("gender of user == " + um.getGender());
        }
        ldap.close();

        
        System.out.println("done: " + new Date());
        System.gc();
        
        System.out.println("asdahsghasd");
    }
    
}
