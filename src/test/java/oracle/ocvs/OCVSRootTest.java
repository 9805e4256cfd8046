/*
 * Checks OCVSRoot.parseRootSpec against each accepted root form and a set of refused ones. Several
 * fields are joined with spaces so that one assertion compares them all. Each refused spec must
 * raise a ParseException whose message quotes that spec.
 */
package oracle.ocvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

/** The root forms and what each yields. */
public class OCVSRootTest
{
    @Test
    public void pserverRootsTakePortAndProxy() throws Exception
    {
        OCVSPServerRoot root = (OCVSPServerRoot)OCVSRoot.parseRootSpec(":pserver;proxy=p;proxyport=81:u@h:2402/r/x");
        assertEquals("u h 2402 /r/x p 81", root.getUserName() + " " + root.getHostName() + " " + root.getPort() + " "
                     + root.getRepository() + " " + root.getProxy() + " " + root.getProxyPort());
        // With no user name, the root takes user.name. The colon with no digits matches an empty
        // port group, which parseRootSpec turns into a null port.
        root = (OCVSPServerRoot)OCVSRoot.parseRootSpec(":pserver:h:/r");
        assertEquals(System.getProperty("user.name"), root.getUserName());
        assertNull(root.getPort());
        assertNull(root.getProxy());
        assertTrue(root.isAccessPServer());
    }

    @Test
    public void ssh2ExtAndForkRoots() throws Exception
    {
        OCVSSsh2Root ssh2 = (OCVSSsh2Root)OCVSRoot.parseRootSpec(":ssh2;key=/k/id;proxy=p;proxyport=8:u@h:/r");
        assertEquals("u h /r /k/id p 8", ssh2.getUserName() + " " + ssh2.getHostName() + " " + ssh2.getRepository()
                     + " " + ssh2.getKey() + " " + ssh2.getProxy() + " " + ssh2.getProxyPort());
        // trimRepository drops the trailing slash, so "/r/" yields "/r".
        OCVSRoot ext = OCVSRoot.parseRootSpec(":ext:u@h:/r/");
        assertEquals("true u h /r", ext.isAccessExt() + " " + ext.getUserName() + " " + ext.getHostName() + " " + ext.getRepository());
        OCVSRoot fork = OCVSRoot.parseRootSpec(":fork:/r");
        assertEquals("true /r :fork:/r", fork.isAccessFork() + " " + fork.getRepository() + " " + fork.getRootSpec());
    }

    @Test
    public void otherFormsAreRefused()
    {
        // Refused in turn: no method, an unhandled method, a relative fork path, ext without a
        // colon before the path, options on ext, key on pserver, and ssh2 without a path.
        String[] specs = { "/r", ":local:/r", ":fork:r", ":ext:h/r", ":ext;key=k:h:/r", ":pserver;key=k:h:/r", ":ssh2:h" };
        for (int i = 0; i < specs.length; i++) {
            try {
                OCVSRoot.parseRootSpec(specs[i]);
                fail(specs[i]);
            } catch (ParseException pe) {
                assertTrue(pe.getMessage(), pe.getMessage().contains(specs[i]));
            }
        }
    }
}
