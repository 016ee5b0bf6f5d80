/*
 * Runs LdapClient and the LdapClientTest program against an in-memory UnboundID directory server
 * loaded from an LDIF file. Each test starts the server and redirects System.out into a buffer, so
 * the status lines the code under test prints can be asserted. Most tests then build an LdapClient
 * from a property map that points at the server's port. The @After method restores the console and
 * shuts the server down. Server access-log messages collect in a shared buffer, so a test can see
 * the client disconnect.
 */
package com.dordaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordaza.ldap.models.UserModel;
import com.dordaza.ldap.utils.LdapClient;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Test;

/**
 * The program and LdapClient against the stand-in directory loaded from stubs/directory.ldif.
 */
public class SecurityTest {

    /**
     * Set only by startDirectory, which stopDirectory relies on, so every test must start the
     * directory (directly or through connect) before teardown runs.
     */
    private InMemoryDirectoryServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Captured when the test instance is built, before any redirection, so teardown can put back
     * the real console.
     */
    private final PrintStream systemOut = System.out;
    /**
     * A StringBuffer, because the handler appends from server threads while the test thread polls
     * it.
     */
    private final StringBuffer accessLog = new StringBuffer();

    private void startDirectory(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=CORP,DC=EXAMPLE");
        // A null schema turns off schema checking, so the LDIF import accepts entries with any
        // attributes.
        config.setSchema(null);
        // This is the only bind DN and password pair the server accepts, which is why
        // connect("wrong") fails to bind.
        config.addAdditionalBindCredentials("cn=Users", "password-placeholder");
        config.setAccessLogHandler(new Handler() {
            public void publish(LogRecord record) {
                accessLog.append(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
        // Port 0 lets the system pick a free port, which connect reads back through getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", port));
        server = new InMemoryDirectoryServer(config);
        // The true argument clears any existing entries before the LDIF is loaded.
        server.importFromLDIF(true, "stubs/directory.ldif");
        server.startListening();
        // The redirect comes after startup, so the buffer holds only output from the code under
        // test, and autoflush makes each println visible at once.
        System.setOut(new PrintStream(out, true));
    }

    private LdapClient connect(String password) throws Exception {
        startDirectory(0);
        HashMap<String, String> ldapProperties = new HashMap<String, String>();
        ldapProperties.put("ldapSecurityPrincipal", "cn=Users");
        ldapProperties.put("ldapSecurityCredentials", password);
        ldapProperties.put("ldapInitialContextFactory", "com.sun.jndi.ldap.LdapCtxFactory");
        ldapProperties.put("ldapSecurityAuthentication", "Simple");
        ldapProperties.put("ldapProviderURL", "ldap://localhost:" + server.getListenPort());
        ldapProperties.put("ldapReferral", "follow");
        ldapProperties.put("baseDN", "OU=DPT,DC=CORP,DC=EXAMPLE");
        return new LdapClient(ldapProperties);
    }

    @After
    public void stopDirectory() {
        System.setOut(systemOut);
        server.shutDown(true);
    }

    @Test
    public void programPrintsTheGenderOfJdoe1() throws Exception {
        // The program builds its own connection, so the server must listen on the standard LDAP
        // port 389 instead of a free one.
        startDirectory(389);
        LdapClientTest.main(new String[0]);
        assertTrue(out.toString(), out.toString().contains("gender of user == M"));

        // with nothing listening the program still runs to its end
        server.shutDown(true);
        // Clearing the buffer leaves the second assertion with output from the unreachable-server
        // run only.
        out.reset();
        LdapClientTest.main(new String[0]);
        assertTrue(out.toString(), out.toString().contains("asdahsghasd"));
    }

    @Test
    public void refusedConnectionPrintsFailedAndLookupsGiveNull() throws Exception {
        // The constructor does not throw on a failed bind; it prints a status line and returns a
        // client whose lookups give null.
        LdapClient ldap = connect("wrong");
        assertTrue(out.toString().contains("LDAP Connection: FAILED"));
        assertNull(ldap.getUserModelByNtaccount("jdoe1", ldap.getSearchControls()));
    }

    @Test
    public void lookupByAccountName() throws Exception {
        LdapClient ldap = connect("password-placeholder");
        UserModel um = ldap.getUserModelByNtaccount("jdoe1", ldap.getSearchControls());
        // The expected values pair up by position with the getters below, and one list comparison
        // shows every field that does not match.
        assertEquals(Arrays.asList("1700", "jdoe1", "Sales", "John Doe", "jdoe1@corp.example", "John A. Doe",
                "2019-03-01", "Account Manager", "M", "CC-4100", "CN=Mary Major,OU=DPT,DC=CORP,DC=EXAMPLE", "mmajor"),
                Arrays.asList(um.getStaffId(), um.getNtAccount(), um.getDepartment(), um.getDisplayName(), um.getMail(),
                        um.getFullName(), um.getHireDate(), um.getJobTitle(), um.getGender(), um.getCostCenter(),
                        um.getManager(), um.getManagerNtAccount()));
        assertEquals(Arrays.asList("Sales", "VPN Users"), um.getUsergroups());

        // an attribute the entry lacks leaves its field null
        UserModel partial = ldap.getUserModelByNtaccount("rroe", ldap.getSearchControls());
        assertEquals("1702", partial.getStaffId());
        assertNull(partial.getGender());
        assertTrue(partial.getUsergroups().isEmpty());

        assertNull(ldap.getUserModelByNtaccount("nobody", ldap.getSearchControls()));
        assertTrue(out.toString().contains("user not found."));
        assertNull(ldap.getUserModelByNtaccount("jdoe*", ldap.getSearchControls()));
    }

    @Test
    public void lookupByStaffId() throws Exception {
        LdapClient ldap = connect("password-placeholder");
        UserModel um = ldap.getUserByStaffId("1700", ldap.getSearchControls());
        assertEquals("jdoe1", um.getNtAccount());
        assertEquals("M", um.getGender());
        assertEquals(Arrays.asList("Sales", "VPN Users"), um.getUsergroups());
        // the contact has an employeeID but no sAMAccountName
        assertNull(ldap.getUserByStaffId("1900", ldap.getSearchControls()));
        assertNull(ldap.getUserByStaffId("9999", ldap.getSearchControls()));

        // close ends the connection once the lookups are done
        ldap.close();
        // The server logs the disconnect on its own thread, so the loop polls up to 100 times at
        // 50 ms, about five seconds, before asserting.
        for (int i = 0; i < 100 && accessLog.indexOf("DISCONNECT") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(accessLog.toString(), accessLog.indexOf("DISCONNECT") >= 0);
    }

    @Test
    public void listTheGroups() throws Exception {
        LdapClient ldap = connect("password-placeholder");
        // The group listing under the base DN holds the same two names that jdoe1 belongs to.
        assertEquals(Arrays.asList("Sales", "VPN Users"), ldap.getGroups(ldap.getSearchControls()).getUsergroups());
    }
}
