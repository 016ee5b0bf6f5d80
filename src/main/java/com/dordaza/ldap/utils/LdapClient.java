/*
 * Wraps one JNDI LDAP connection and maps directory entries onto UserModel objects. The
 * constructor connects immediately from the property map, and every search reuses that single
 * context and reads baseDN from the same map. Callers pass the controls from getSearchControls so
 * that the attributes the mapping reads are returned. Lookup by staff id resolves the account name
 * first and then repeats the full lookup by account. Search errors are printed rather than thrown,
 * so callers only see null results, and close ends the session.
 */
package com.dordaza.ldap.utils;

import com.dordaza.ldap.models.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LdapClient {

    private HashMap<String, String> ldapProperties = new HashMap<String, String>();
    /**
     * Stays null when the connection attempt fails; later searches then throw inside their own
     * catch blocks and return null.
     */
    private LdapContext ldapContext = null;

    public LdapClient(HashMap<String, String> ldapProperties) {
        this.ldapProperties = ldapProperties;
        createLdapContext();
    }

    /**
     * Builds the JNDI environment from six property keys and opens the context. A NamingException
     * is only printed and leaves ldapContext null. Because Hashtable refuses null values, a key
     * missing from the map throws NullPointerException out of the constructor instead.
     */
    private void createLdapContext() {
               try{ 
        //LDAP Connection Settings
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, this.getLdapProperties().get("ldapInitialContextFactory")); //LDAP factory to use
        env.put(Context.SECURITY_AUTHENTICATION, this.getLdapProperties().get("ldapSecurityAuthentication"));
        env.put(Context.SECURITY_PRINCIPAL, this.getLdapProperties().get("ldapSecurityPrincipal"));
        env.put(Context.SECURITY_CREDENTIALS, this.getLdapProperties().get("ldapSecurityCredentials")); //password 
        env.put(Context.PROVIDER_URL, this.getLdapProperties().get("ldapProviderURL")); //IP of ldap server and port
        env.put(Context.REFERRAL, this.getLdapProperties().get("ldapReferral"));
        
        //Create the initial directory context 
        ldapContext = new InitialLdapContext(env, null);
        } catch (NamingException nex) {
            System.out.println("LDAP Connection: FAILED");
            nex.printStackTrace();
    }
    }

    /**
     * Returns the first entry matching the account name under baseDN, or null when none matches or
     * any step throws. Each single-valued attribute takes its first value and stays null when the
     * entry lacks it.
     */
    public UserModel getUserModelByNtaccount(String userName, SearchControls searchControls) {
        UserModel userModel = null;
        try {

            // the user name is passed as a filter argument so it gets escaped
            String searchFilter = "samaccountname={0}";
            NamingEnumeration<SearchResult> answer = ldapContext.search(this.getLdapProperties().get("baseDN"),
                    searchFilter, new Object[] {userName}, searchControls);
            if (answer.hasMore()) {
                String employeeid = null;
                String samaccountname = null;
                String department = null;
                String displayName = null;
                String mail = null;
                String fullname = null;
                String hiringdate = null;
                String jobtitle = null;
                String extensionAttribute8 = null;
                String costcenter = null;
                String manager = null;
                String managerNtAccount = null; 

                Attributes attrs = answer.next().getAttributes();
                // Closing here after taking the first result means any further matches are
                // ignored.
                answer.close();

                if (attrs.get("employeeid") != null) {
                    employeeid = attrs.get("employeeid").get(0).toString();
                }

                if (attrs.get("samaccountname") != null) {
                    samaccountname = attrs.get("samaccountname").get(0).toString();
                }
                if (attrs.get("department") != null) {
                    department = attrs.get("department").get(0).toString();
                }
                if (attrs.get("cn") != null) {
                    displayName = attrs.get("cn").get(0).toString();
                }
                if (attrs.get("mail") != null) {
                    mail = attrs.get("mail").get(0).toString();
                }
                if (attrs.get("fullname") != null) {
                    fullname = attrs.get("fullname").get(0).toString();
                }
                if (attrs.get("hiringdate") != null) {
                    hiringdate = attrs.get("hiringdate").get(0).toString();
                }
                if (attrs.get("jobtitle") != null) {
                    jobtitle = attrs.get("jobtitle").get(0).toString();
                }
                if (attrs.get("extensionAttribute8") != null) {
                    extensionAttribute8 = attrs.get("extensionAttribute8").get(0).toString();
                }
                if (attrs.get("costcenter") != null) {
                    costcenter = attrs.get("costcenter").get(0).toString();
                }
                if (attrs.get("manager") != null) {
                    manager = attrs.get("manager").get(0).toString();
                }
                if(attrs.get("extensionattribute7") != null){
                    managerNtAccount = attrs.get("extensionattribute7").get(0).toString();    
                }

                // group names are taken from the first CN of each memberof DN
                List<String> usergroups = new ArrayList<String>();
                String groupName;
                if (attrs.get("memberof") != null) {


                    int count = 0;
                    // Walks every value of the multi-valued memberof attribute in order, so
                    // position count in usergroups matches position count in the attribute.
                    while (attrs.get("memberof").size() > count) {

                        groupName = attrs.get("memberof").get(count).toString();
                        // For example "CN=Sales,OU=Groups,DC=CORP" yields "Sales". A value with no
                        // comma makes substring throw, and the catch below then drops the whole
                        // user.
                        usergroups.add(count, groupName.substring(groupName.indexOf("CN=") + 3, groupName.indexOf(',')));

                        count++;
                    }
                } 
                userModel = new UserModel(employeeid, samaccountname, department, displayName, mail, fullname,
                        hiringdate, jobtitle, extensionAttribute8, costcenter, manager, usergroups,
                        managerNtAccount);
            } else {
                System.out.println("user not found.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userModel;
    }

    /**
     * Finds the first entry whose employeeid equals staffId, takes its account name and delegates
     * to getUserModelByNtaccount with the same controls, so the returned model comes from a second
     * search.
     */
    public UserModel getUserByStaffId(String staffId, SearchControls searchControls) {
        UserModel userModel = null;
        try {
            // the staff id is passed as a filter argument so it gets escaped
            String searchFilter = "employeeid={0}";
            NamingEnumeration<SearchResult> answer = ldapContext.search(this.getLdapProperties().get("baseDN"),
                    searchFilter, new Object[] {staffId}, searchControls);
            if (answer.hasMore()) {
                String samaccountname = null;

                Attributes attrs = answer.next().getAttributes();
                answer.close();

                // Unlike the account lookup there is no presence check here: an entry without
                // samaccountname throws, and the catch returns null.
                samaccountname = attrs.get("samaccountname").get(0).toString();

                userModel = getUserModelByNtaccount(samaccountname, searchControls);
            } else {
                System.out.println("user not found.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userModel;
    }

    /**
     * Subtree scope searches baseDN and every level below it. The attribute list limits what the
     * server sends back, so an attribute read in getUserModelByNtaccount but left out here comes
     * back null; the two lists have to change together.
     */
    public SearchControls getSearchControls() {
        //constraints
        SearchControls cons = new SearchControls();
        cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String[] attrIDs = {"employeeid", "samaccountname", "department", "cn", "mail", "fullname", "hiringdate", "jobtitle", "extensionAttribute8", "costcenter", "manager", "memberof","extensionattribute7"};
        cons.setReturningAttributes(attrIDs);
        return cons;
    }

    /**
     * Collects the cn of every group entry below baseDN into the group list of an otherwise empty
     * UserModel. If any step throws, including an entry without cn, the partial list is dropped
     * and null is returned.
     */
    public UserModel getGroups(SearchControls searchControls) {
        try {

            String searchFilter = "objectClass=group";
            NamingEnumeration<SearchResult> answer = ldapContext.search(this.getLdapProperties().get("baseDN"),
                    searchFilter, searchControls);
            UserModel userModel = new UserModel();
            while (answer.hasMore()) {
                userModel.getUsergroups().add(answer.next().getAttributes().get("cn").get(0).toString());
            }
            return userModel;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Nothing reopens the context, so this client cannot search after close. When the connection
     * never opened, the resulting exception is only printed.
     */
    public void close() {
        try {
            ldapContext.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            ldapContext.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

    /**
     * Replacing the map after construction only changes the baseDN that later searches use; the
     * open connection keeps the settings it was created with.
     */
    public void setLdapProperties(HashMap<String, String> ldapProperties) {
        this.ldapProperties = ldapProperties;
    }

    public HashMap<String, String> getLdapProperties() {
        return ldapProperties;
    }
}
